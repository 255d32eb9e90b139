/*
 * Groups config values under one TOML table named by the category id, and creates them. Each
 * factory method builds a typed value bound to the owning Config and registers it by key,
 * rejecting a second value with the same key. The insertion-ordered map sets the order in which
 * Config reads and writes entries, and comment sets the table's header comment.
 */
package cyravio.sscl.config;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConfigCategory {
    private final Config config;
    private final String id;
    private final Map<String, ConfigValue<?, ?>> values = new LinkedHashMap<>();
    /**
     * Null means no table comment, and Config then writes none.
     */
    private String comment;

    ConfigCategory(Config config, String id) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Category id cannot be empty.");
        }
        this.config = config;
        this.id = id;
    }

    /**
     * Returns this for chaining; Config writes the comment when it next loads or saves.
     */
    public ConfigCategory comment(String comment) {
        this.comment = comment;
        return this;
    }

    // Scalars
    public BooleanValue bool(String key, boolean defaultValue) {
        return register(new BooleanValue(config, key, defaultValue));
    }

    public IntValue intValue(String key, int defaultValue) {
        return register(new IntValue(config, key, defaultValue));
    }

    public DoubleValue doubleValue(String key, double defaultValue) {
        return register(new DoubleValue(config, key, defaultValue));
    }

    public StringValue string(String key, String defaultValue) {
        return register(new StringValue(config, key, defaultValue));
    }

    public <E extends Enum<E>> EnumValue<E> enumValue(
            String key,
            Class<E> enumType,
            E defaultValue
    ) {
        return register(new EnumValue<>(config, key, enumType, defaultValue));
    }

    // Arrays
    public ListValue<Boolean> boolList(String key, List<Boolean> defaultValue) {
        // Every list factory uses ListValue, which chooses how to parse elements from the class
        // passed here; enum lists pass the enum class itself.
        return register(new ListValue<>(config, key, Boolean.class, defaultValue));
    }

    public ListValue<Integer> intList(String key, List<Integer> defaultValue) {
        return register(new ListValue<>(config, key, Integer.class, defaultValue));
    }

    public ListValue<Double> doubleList(String key, List<Double> defaultValue) {
        return register(new ListValue<>(config, key, Double.class, defaultValue));
    }

    public ListValue<String> stringList(String key, List<String> defaultValue) {
        return register(new ListValue<>(config, key, String.class, defaultValue));
    }

    public <E extends Enum<E>> ListValue<E> enumList(
            String key,
            Class<E> enumType,
            List<E> defaultValue
    ) {
        return register(new ListValue<>(config, key, enumType, defaultValue));
    }

    public String id() {
        return id;
    }

    public String comment() {
        return comment;
    }

    public Collection<ConfigValue<?, ?>> values() {
        return Collections.unmodifiableCollection(values.values());
    }

    /**
     * putIfAbsent checks and inserts in one step. On a duplicate the first value stays registered
     * and the new one is dropped with an exception; registering "speed" twice in "general" fails
     * naming "general.speed".
     */
    private <T extends ConfigValue<?, ?>> T register(T value) {
        if (values.putIfAbsent(value.key(), value) != null) {
            throw new IllegalArgumentException("Duplicate config value: " + id + "." + value.key());
        }
        return value;
    }
}
