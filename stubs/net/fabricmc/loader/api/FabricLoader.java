// Stand-in for Fabric Loader: the game directory is the working directory, and the
// entrypoints are the classes that fabric.mod.json names.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    /**
     * Makes one instance of each class that fabric.mod.json lists under the entrypoint {@code key}.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        try (InputStream manifest = FabricLoader.class.getResourceAsStream("/fabric.mod.json")) {
            if (manifest == null) {
                throw new IllegalStateException("No fabric.mod.json on the class path.");
            }

            String json = new String(manifest.readAllBytes(), StandardCharsets.UTF_8);
            // Reads only plain string entries from the one fabric.mod.json on the class path;
            // Fabric Loader gathers every mod's entrypoints and also accepts object entries naming
            // an adapter.
            Matcher entrypoint = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[([^\\]]*)]").matcher(json);
            List<T> instances = new ArrayList<>();

            if (entrypoint.find()) {
                Matcher className = Pattern.compile("\"([^\"]+)\"").matcher(entrypoint.group(1));

                while (className.find()) {
                    instances.add(type.cast(Class.forName(className.group(1)).getDeclaredConstructor().newInstance()));
                }
            }

            return instances;
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to load the " + key + " entrypoints.", exception);
        }
    }
}
