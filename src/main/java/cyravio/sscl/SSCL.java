/*
 * Keeps a static registry of configs grouped by mod id: create checks the mod id and side, builds
 * a Config and appends it to that mod's list, and configs returns all of them flattened, ordered
 * by when each mod id first registered and then by creation order.
 */
package cyravio.sscl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cyravio.sscl.config.Config;
import cyravio.sscl.config.ConfigSide;

/**
 * Central registry and initialization point for SSCL configs.
 */
public class SSCL implements ModInitializer {
	public static final String MOD_ID = "sscl";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	private static final Map<String, List<Config>> CONFIGS = new LinkedHashMap<>();

	@Override
	public void onInitialize() {
		LOGGER.info("SSCL initialized.");
	}

	/**
	 * Creates a config for the given mod id, file and side.
	 * The config is registered under its mod id.
	 */
	public static Config create(String modId, String file, ConfigSide side) {
		if (modId == null || modId.isBlank()) {
			throw new IllegalArgumentException("Mod id cannot be empty.");
		}

		if (side == null) {
			throw new IllegalArgumentException("Config side cannot be null.");
		}

		Config config = new Config(modId, file, side);
		// Repeated calls with the same mod id append rather than replace, so one mod can own
		// several configs, even two for the same file.
		CONFIGS.computeIfAbsent(modId, ignored -> new ArrayList<>()).add(config);
		return config;
	}

	public static Collection<Config> configs() {
		// Stream.toList builds a new unmodifiable list, so configs created afterwards don't appear
		// in an earlier result.
		return CONFIGS.values().stream().flatMap(Collection::stream).toList();
	}

	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}
}
