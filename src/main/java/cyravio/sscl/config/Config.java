/*
 * Owns one TOML file under the Fabric config directory, plus the categories of values registered
 * on it. The constructor only checks the path, creates parent directories and builds a
 * night-config handle; nothing is read until ensureLoaded, which ConfigValue.get and set call on
 * first use. That first load reads each registered value, keeps the in-memory value when the file
 * entry is missing or invalid, writes comments, and saves only if something changed. save pushes
 * in-memory values and comments back, again writing only on a difference, and both run under the
 * instance lock.
 */
package cyravio.sscl.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;

import cyravio.sscl.SSCL;

/**
 * TOML config file.
 *
 * <p>Changes made to values are written when {@link #save()} is called.
 */
public final class Config {
    private final String modId;
    private final String relativeFile;
    private final ConfigSide side;

    private final CommentedFileConfig fileConfig;
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();

    /**
     * The unsynchronized fast check in ensureLoaded needs volatile to see a true written by
     * another thread inside the lock.
     */
    private volatile boolean loaded;

    public Config(String modId, String relativeFile, ConfigSide side) {
        this.modId = modId;
        this.relativeFile = relativeFile;
        this.side = side;

        // Checked before Path.of, so a null or blank path fails with this message rather than
        // another exception or a path naming the directory itself.
        if (relativeFile == null || relativeFile.isBlank()) {
            throw new IllegalArgumentException("Config file path cannot be empty.");
        }

        Path configDirectory = FabricLoader.getInstance().getConfigDir();
        Path relativePath = Path.of(relativeFile);

        if (relativePath.isAbsolute()) {
            throw new IllegalArgumentException("Config path must be relative to the config directory.");
        }

        if (!relativeFile.endsWith(".toml")) {
            throw new IllegalArgumentException("Config path must end with .toml.");
        }

        // Both paths are made absolute and normalized before startsWith, which compares whole name
        // elements. So "../x.toml" and "a/../../x.toml" are rejected while "sub/../x.toml" stays
        // inside.
        Path normalizedConfigDirectory = configDirectory.toAbsolutePath().normalize();
        Path normalizedFilePath = normalizedConfigDirectory.resolve(relativePath).normalize();

        if (!normalizedFilePath.startsWith(normalizedConfigDirectory)) {
            throw new IllegalArgumentException("Config path cannot escape the config directory.");
        }

        try {
            Path parent = normalizedFilePath.getParent();

            if (parent != null) {
                Files.createDirectories(parent);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to create config directory for " + relativeFile, exception);
        }

        // preserveInsertionOrder writes tables and keys in registration order, and sync makes
        // fileConfig.save write on the calling thread.
        this.fileConfig = CommentedFileConfig
                .builder(normalizedFilePath, TomlFormat.instance())
                .preserveInsertionOrder()
                .sync()
                .build();
    }

    /**
     * A repeated id returns the existing category, so separate calls add values to one TOML table.
     */
    public ConfigCategory category(String id) {
        return categories.computeIfAbsent(
                id,
                key -> new ConfigCategory(this, key)
        );
    }

    public String modId() {
        return modId;
    }

    public ConfigSide side() {
        return side;
    }

    public Collection<ConfigCategory> categories() {
        return Collections.unmodifiableCollection(categories.values());
    }

    /**
     * Writes the current config values into the TOML file.
     */
    public void save() {
        synchronized (this) {
            // Loading first keeps a save made before any get or set from overwriting file contents
            // with defaults.
            ensureLoaded();

            boolean changed = false;

            for (var category : categories.values()) {
                if (category.comment() != null) {
                    changed |= updateComment(category.id(), category.comment());
                }

                for (var value : category.values()) {
                    // The category id names the TOML table and the value key names the entry, e.g.
                    // "general.enabled"; night-config also treats a dot inside either part as
                    // further nesting.
                    var path = category.id() + "." + value.key();
                    Object serializedValue = value.serialize();

                    // Only differing entries are written, and the file is saved only when a value
                    // or comment changed, so an unchanged config is never rewritten.
                    if (!Objects.equals(fileConfig.get(path), serializedValue)) {
                        fileConfig.set(path, serializedValue);
                        changed = true;
                    }

                    if (value.effectiveComment() != null) {
                        changed |= updateComment(path, value.effectiveComment());
                    }
                }
            }

            if (changed) {
                fileConfig.save();
            }
        }
    }

    void ensureLoaded() {
        if (loaded) {
            return;
        }

        synchronized (this) {
            if (loaded) {
                return;
            }

            fileConfig.load();

            boolean changed = false;

            for (var category : categories.values()) {
                if (category.comment() != null) {
                    changed |= updateComment(category.id(), category.comment());
                }

                for (var value : category.values()) {
                    var path = category.id() + "." + value.key();

                    // A missing entry gets the current value written, so a newly added key appears
                    // in the file with its default.
                    if (fileConfig.contains(path)) {
                        try {
                            // load deserializes and then validates. Any RuntimeException, from a
                            // wrong type, an out-of-range number or an unknown enum name, leaves
                            // the in-memory value untouched and replaces the file entry with it.
                            value.load(fileConfig.get(path));
                        } catch (RuntimeException exception) {
                            SSCL.LOGGER.warn(
                                    "Invalid value for {} in {}. Using the default value.",
                                    path,
                                    relativeFile
                            );

                            fileConfig.set(path, value.serialize());
                            changed = true;
                        }
                    } else {
                        fileConfig.set(path, value.serialize());
                        changed = true;
                    }

                    if (value.effectiveComment() != null) {
                        changed |= updateComment(
                                path,
                                value.effectiveComment()
                        );
                    }
                }
            }

            // Set before saving, so an exception from fileConfig.save still leaves the values
            // loaded and later calls do not read the file again.
            loaded = true;

            if (changed) {
                fileConfig.save();
            }
        }
    }

    /**
     * Returns whether the stored comment differed, so callers can OR the result into their changed
     * flag.
     */
    private boolean updateComment(String path, String comment) {
        String formattedComment = formatComment(comment);

        if (Objects.equals(fileConfig.getComment(path), formattedComment)) {
            return false;
        }

        fileConfig.setComment(path, formattedComment);
        return true;
    }

    /**
     * Adds a leading space to each line that lacks one, so TOML shows "# text" rather than
     * "#text", and turns every line break style into \n. Example: "Range: 1 - 5" becomes " Range:
     * 1 - 5". The -1 split limit keeps trailing empty lines.
     */
    private static String formatComment(String comment) {
        String[] lines = comment.split("\\R", -1);

        StringBuilder result = new StringBuilder(comment.length());

        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                result.append('\n');
            }

            if (!lines[i].startsWith(" ")) {
                result.append(' ');
            }

            result.append(lines[i]);
        }

        return result.toString();
    }
}
