package com.gartaren.villagerconnectfour.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Draws discs as filled circles built from horizontal slices. */
final class Discs {
  static final int YELLOW_FILL = 0xFFF0C64B;
  static final int YELLOW_RIM = 0xFFA8811A;
  static final int YELLOW_HI = 0x70FFF6D0;

  static final int RED_FILL = 0xFFD24B3A;
  static final int RED_RIM = 0xFF8E2A20;
  static final int RED_HI = 0x66FFC0B0;

  static final int HOLE_FILL = 0xFF17203A;
  static final int HOLE_RIM = 0xFF0E1428;

  private Discs() {}

  /**
   * Draws a disc filling a {@code size}-by-{@code size} cell at ({@code x}, {@code y}). The disc is drawn from
   * horizontal slices so it stays round at any size.
   *
   * @param yellow {@code true} for the yellow disc, {@code false} for the red one
   * @param opacity multiplies the alpha of each colour, so a disc can be dimmed or shown as a faint preview
   */
  static void draw(GuiGraphicsExtractor gg, boolean yellow, int x, int y, int size, float opacity) {
    int fill = tint(yellow ? YELLOW_FILL : RED_FILL, opacity);
    int rim = tint(yellow ? YELLOW_RIM : RED_RIM, opacity);
    int highlight = tint(yellow ? YELLOW_HI : RED_HI, opacity);

    // A 25-pixel cell gives radius 10; the floor of 2 keeps discs visible in tiny cells.
    int radius = Math.max(2, (int) (size * 0.4));
    int cx = x + size / 2;
    int cy = y + size / 2;

    circle(gg, cx, cy, radius, rim);
    // The fill is inset by an eighth of the radius, at least 1 pixel, leaving the rim showing:
    // radius 10 gives a fill radius of 9.
    circle(gg, cx, cy, Math.max(1, radius - Math.max(1, radius / 8)), fill);

    int hr = Math.max(1, radius / 3);
    // The highlight is a third of the radius and sits up and left of centre by the same amount.
    circle(gg, cx - radius / 3, cy - radius / 3, hr, highlight);
  }

  /** Draws the hole of an empty cell. */
  static void hole(GuiGraphicsExtractor gg, int x, int y, int size) {
    int radius = Math.max(2, (int) (size * 0.4));
    int cx = x + size / 2;
    int cy = y + size / 2;

    circle(gg, cx, cy, radius, HOLE_RIM);
    circle(gg, cx, cy, Math.max(1, radius - 1), HOLE_FILL);
  }

  /** An outline ring around a disc, for marking the winning four. */
  static void outline(GuiGraphicsExtractor gg, int x, int y, int size, int colour) {
    // At 0.44 of the cell the ring lies just outside the 0.4 disc, 11 against 10 for a 25-pixel
    // cell.
    int radius = Math.max(3, (int) (size * 0.44));
    ring(gg, x + size / 2, y + size / 2, radius, colour);
  }

  private static void circle(GuiGraphicsExtractor gg, int cx, int cy, int radius, int colour) {
    for (int dy = -radius; dy <= radius; dy++) {
      // Slices whose half width rounds down to 0, at the very top and bottom, draw nothing.
      int half = (int) Math.sqrt((double) radius * radius - (double) dy * dy);
      if (half > 0) {
        gg.fill(cx - half, cy + dy, cx + half, cy + dy + 1, colour);
      }
    }
  }

  private static void ring(GuiGraphicsExtractor gg, int cx, int cy, int radius, int colour) {
    for (int dy = -radius; dy <= radius; dy++) {
      int outer = (int) Math.sqrt((double) radius * radius - (double) dy * dy);
      // The ring is 2 pixels thick; within 2 pixels of the top or bottom there is no inner gap.
      int inner = Math.abs(dy) > radius - 2 ? 0 : (int) Math.sqrt((double) (radius - 2) * (radius - 2) - (double) dy * dy);

      if (outer <= 0) {
        continue;
      }

      //  Slices with no inner gap are filled straight across.
      if (inner == 0) {
        gg.fill(cx - outer, cy + dy, cx + outer, cy + dy + 1, colour);
      } else {
        gg.fill(cx - outer, cy + dy, cx - inner, cy + dy + 1, colour);
        gg.fill(cx + inner, cy + dy, cx + outer, cy + dy + 1, colour);
      }
    }
  }

  private static int tint(int argb, float opacity) {
    // Full opacity returns the colour unchanged.
    if (opacity >= 1.0F) {
      return argb;
    }

    // Only the alpha scales and the RGB is kept; alpha 0xFF at 0.55 becomes 140.
    int a = (int) (((argb >>> 24) & 0xFF) * Math.clamp(opacity, 0.0F, 1.0F));
    return (a << 24) | (argb & 0xFFFFFF);
  }
}
