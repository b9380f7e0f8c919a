// Stand-in for Fabric Loader's FabricLoader: only the config directory.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private FabricLoader() {}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	/** config/ under the game directory: the working directory, or the system property fabric.gameDir. */
	public Path getConfigDir() {
		return Path.of(System.getProperty("fabric.gameDir", ".")).resolve("config");
	}
}
