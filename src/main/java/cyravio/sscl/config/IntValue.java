/*
 * Integer config entry with optional inclusive bounds that default to the full int range. Each
 * bound setter rechecks min against max and the default against the new range, and the bounds also
 * produce the automatic range comment. Loading accepts only whole TOML numbers that fit in an int.
 */
package cyravio.sscl.config;

public final class IntValue extends ConfigValue<Integer, IntValue> {
    private Integer min;
    private Integer max;

    IntValue(Config config, String key, int defaultValue) {
        super(config, key, defaultValue);
        validate(defaultValue);
    }

    public IntValue min(int min) {
        this.min = min;
        validateRange();
        // Only the default is checked against the new bound, e.g. default 0 followed by min(1)
        // throws.
        validate(getDefault());
        return this;
    }

    public IntValue max(int max) {
        this.max = max;
        validateRange();
        validate(getDefault());
        return this;
    }

    public Integer min() {
        return min != null ? min : Integer.MIN_VALUE;
    }

    public Integer max() {
        return max != null ? max : Integer.MAX_VALUE;
    }

    public boolean hasRange() {
        return min != null && max != null;
    }

    @Override
    protected void validate(Integer value) {
        // min() and max() fall back to the int limits, so unboxing here never meets null.
        if (value < min()) {
            throw new IllegalArgumentException("Value is below the minimum.");
        }

        if (value > max()) {
            throw new IllegalArgumentException("Value is above the maximum.");
        }
    }

    @Override
    protected Integer deserialize(Object value) {
        if (value instanceof Number number) {
            // Only integral boxed types pass, so a TOML float such as 3.0 is rejected rather than
            // truncated. Widening to long lets 3000000000 be detected as out of range.
            if (number instanceof Byte
                    || number instanceof Short
                    || number instanceof Integer
                    || number instanceof Long) {
                long integer = number.longValue();

                if (integer < Integer.MIN_VALUE || integer > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("Integer value is out of range.");
                }

                return (int) integer;
            }

            throw new IllegalArgumentException("Expected a whole integer.");
        }

        throw new IllegalArgumentException("Expected integer.");
    }

    @Override
    Object serialize() {
        return currentValue();
    }

    @Override
    protected String autoRangeComment() {
        if (min != null && max != null) {
            // Example: min 1 and max 10 give "Range: 1 - 10"; only min 0 gives "Minimum: 0".
            return "Range: " + min + " - " + max;
        }

        if (min != null) {
            return "Minimum: " + min;
        }

        if (max != null) {
            return "Maximum: " + max;
        }

        return null;
    }

    private void validateRange() {
        // Equal bounds are allowed and leave a single valid value.
        if (min != null && max != null && min > max) {
            throw new IllegalArgumentException("Minimum cannot be greater than maximum.");
        }
    }
}
