// Stand-in for Minecraft's Language: en_us from assets/minecraft and each loaded mod's assets.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import com.google.gson.JsonParser;

import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.network.chat.Component;

public final class Language {
	private static Map<String, String> strings;

	private Language() {}

	/** The key's text with its arguments filled in; an unknown key shows as itself. */
	public static String translate(String key, Object... args) {
		String pattern = strings().getOrDefault(key, key);
		Object[] texts = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			texts[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
		}
		// The pattern goes through Java's String.format, so a specifier such as %d fails on the
		// string arguments, while Minecraft resolves only %s, indexed %s and %%.
		return String.format(Locale.ROOT, pattern, texts);
	}

	private static synchronized Map<String, String> strings() {
		if (strings == null) {
			List<String> namespaces = new ArrayList<>(List.of("minecraft"));
			namespaces.addAll(StandInLoader.MOD_IDS);
			strings = new HashMap<>();
			for (String namespace : namespaces) {
				try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
					if (in == null) continue;
					JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
							.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
		return strings;
	}
}
