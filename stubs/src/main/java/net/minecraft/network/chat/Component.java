// Stand-in for Minecraft's Component: text that is resolved, and translated, when read.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public interface Component {
	String getString();

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(() -> Language.translate(key, args));
	}

	static MutableComponent literal(String text) {
		return new MutableComponent(() -> text);
	}

	static MutableComponent empty() {
		return literal("");
	}
}
