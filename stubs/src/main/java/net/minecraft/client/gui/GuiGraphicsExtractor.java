// Stand-in for Minecraft's GuiGraphicsExtractor: paints straight into an image at twice the
// scaled size, through the pose, with Java's own 2D graphics.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
	/** Image pixels to a scaled pixel. */
	public static final int GUI_SCALE = 2;

	private final BufferedImage image;
	private final Graphics2D graphics;
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

	public GuiGraphicsExtractor(int width, int height) {
		this.image = new BufferedImage(width * GUI_SCALE, height * GUI_SCALE, BufferedImage.TYPE_INT_RGB);
		this.graphics = image.createGraphics();
		graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8));
	}

	public BufferedImage image() {
		return image;
	}

	public Matrix3x2fStack pose() {
		return pose;
	}

	/** Everything is painted at once here, so there is no later layer to start. */
	public void nextStratum() {
	}

	public void fill(int x1, int y1, int x2, int y2, int argb) {
		transform();
		graphics.setColor(new Color(argb, true));
		graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public void text(Font font, Component text, int x, int y, int argb) {
		text(font, text.getString(), x, y, argb);
	}

	public void text(Font font, String text, int x, int y, int argb) {
		transform();
		graphics.setColor(new Color(argb, true));
		for (int i = 0; i < text.length(); i++) {
			graphics.drawString(String.valueOf(text.charAt(i)), x + i * Font.CHAR_WIDTH + 1, y + 7);
		}
	}

	public void centeredText(Font font, Component text, int x, int y, int argb) {
		text(font, text, x - font.width(text) / 2, y, argb);
	}

	private void transform() {
		AffineTransform transform = AffineTransform.getScaleInstance(GUI_SCALE, GUI_SCALE);
		transform.concatenate(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
		graphics.setTransform(transform);
	}
}
