/*
 * String config entry that accepts only a TOML string on load and writes its current value back
 * unchanged.
 */
package cyravio.sscl.config;

public final class StringValue extends ConfigValue<String, StringValue> {
    StringValue(Config config, String key, String defaultValue) {
        super(config, key, defaultValue);
    }

    @Override
    protected String deserialize(Object value) {
        // Numbers and booleans are rejected rather than converted to text.
        if (value instanceof String string) {
            return string;
        }

        throw new IllegalArgumentException("Expected string.");
    }

    @Override
    Object serialize() {
        return currentValue();
    }
}
