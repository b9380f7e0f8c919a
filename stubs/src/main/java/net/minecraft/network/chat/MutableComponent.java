// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

import java.util.function.Supplier;

public final class MutableComponent implements Component {
	private final Supplier<String> text;

	MutableComponent(Supplier<String> text) {
		this.text = text;
	}

	@Override
	public String getString() {
		return text.get();
	}

	/**
	 * Minecraft's own toString prints the component's structure instead.
	 */
	@Override
	public String toString() {
		return getString();
	}
}
