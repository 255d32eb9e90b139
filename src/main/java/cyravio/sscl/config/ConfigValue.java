package cyravio.sscl.config;

/**
 * Value inside a config.
 *
 * <p>Values have a default value, a current value, a TOML key, and optional
 * comments. Changes are stored in memory until the config is saved.
 */
public abstract class ConfigValue<T, S extends ConfigValue<T, S>> {
    private final Config config;
    private final String key;

    private final T defaultValue;
    private T value;

    private String comment;
    private String tooltip;
    private boolean rangeComment = true;

    /**
     * The current value starts as the default until the file is loaded.
     */
    protected ConfigValue(Config config, String key, T defaultValue) {
        if (key == null || key.isBlank()) {
            throw new IllegalArgumentException("Config value key cannot be empty.");
        }

        if (defaultValue == null) {
            throw new IllegalArgumentException("Default value cannot be null.");
        }

        this.config = config;
        this.key = key;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    /**
     * Returns this value cast to its concrete builder type.
     *
     * <p>All config value implementations extend {@code ConfigValue<X, self type>},
     * so this instance is always of type {@code S}.
     */
    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    /**
     * The first read loads the whole config file.
     */
    public final T get() {
        config.ensureLoaded();
        return exposeValue(value);
    }

    /**
     * Validation runs before loading, so an invalid value throws without touching the file. The
     * change stays in memory until Config.save.
     */
    public final void set(T value) {
        if (value == null) {
            throw new IllegalArgumentException("Config value cannot be null.");
        }

        validate(value);
        config.ensureLoaded();

        this.value = copyValue(value);
    }

    /**
     * The default passes validate because subclasses check it at construction and whenever a bound
     * changes.
     */
    public final void resetToDefault() {
        set(defaultValue);
    }

    public final T getDefault() {
        return exposeValue(defaultValue);
    }

    public final S comment(String comment) {
        this.comment = comment;
        return self();
    }

    public final S tooltip(String tooltip) {
        this.tooltip = tooltip;
        return self();
    }

    /**
     * Enables or disables automatic range comments.
     *
     * <p>This is enabled by default.
     */
    public final S rangeComment(boolean enabled) {
        this.rangeComment = enabled;
        return self();
    }

    public final String key() {
        return key;
    }

    public final String comment() {
        return comment;
    }

    public final String tooltip() {
        return tooltip;
    }

    /**
     * Joins the user comment and the range comment: "Volume" and "Range: 0 - 10" become
     * "Volume\nRange: 0 - 10". Null when neither is present.
     */
    final String effectiveComment() {
        String automaticRangeComment = rangeComment
                ? autoRangeComment()
                : null;

        if (comment == null) {
            return automaticRangeComment;
        }

        if (automaticRangeComment == null) {
            return comment;
        }

        return comment + "\n" + automaticRangeComment;
    }

    protected String autoRangeComment() {
        return null;
    }

    /**
     * Raw stored value, without loading or copying, for serialization within this package.
     */
    final T currentValue() {
        return value;
    }

    /**
     * The value is assigned only after deserialize and validate both succeed, so a failure leaves
     * the previous value in place.
     */
    final void load(Object rawValue) {
        T loadedValue = deserialize(rawValue);
        validate(loadedValue);
        value = copyValue(loadedValue);
    }

    /**
     * Hook for types that need their own copy on store; exposeValue is the same for reads.
     */
    protected T copyValue(T value) {
        return value;
    }

    protected T exposeValue(T value) {
        return value;
    }

    protected void validate(T value) {
    }

    protected abstract T deserialize(Object rawValue);

    abstract Object serialize();
}
