/*
 * Double config entry with optional inclusive bounds and a display precision. Unset bounds read as
 * the infinities, so without bounds validation rejects only NaN and infinite numbers. Each bound
 * setter rechecks min against max and the default against the new range. Loading accepts any TOML
 * number, and the bounds feed the automatic range comment.
 */
package cyravio.sscl.config;

public final class DoubleValue extends ConfigValue<Double, DoubleValue> {
    private Double min;
    private Double max;
    /**
     * Display precision, only stored and returned; validation and serialization ignore it.
     */
    private int decimals = 1;

    DoubleValue(Config config, String key, double defaultValue) {
        super(config, key, defaultValue);
        // ConfigValue's constructor does not validate, so a NaN or infinite default is caught
        // here.
        validate(defaultValue);
    }

    public DoubleValue min(double min) {
        this.min = min;
        validateRange();
        // Only the default is checked against the new bound, e.g. default 5 followed by min(10)
        // throws.
        validate(getDefault());
        return this;
    }

    public DoubleValue max(double max) {
        this.max = max;
        validateRange();
        validate(getDefault());
        return this;
    }

    public DoubleValue decimals(int decimals) {
        if (decimals < 1 || decimals > 3) {
            throw new IllegalArgumentException("Decimals must be between 1 and 3.");
        }
        this.decimals = decimals;
        return this;
    }

    public Double min() {
        return min != null ? min : Double.NEGATIVE_INFINITY;
    }

    public Double max() {
        return max != null ? max : Double.POSITIVE_INFINITY;
    }

    public int decimals() {
        return decimals;
    }

    public boolean hasRange() {
        return min != null && max != null;
    }

    @Override
    protected void validate(Double value) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException("Value must be finite.");
        }

        // min() and max() fall back to the infinities, so these comparisons never unbox null.
        if (value < min()) {
            throw new IllegalArgumentException("Value is below the minimum.");
        }

        if (value > max()) {
            throw new IllegalArgumentException("Value is above the maximum.");
        }
    }

    @Override
    protected Double deserialize(Object value) {
        if (value instanceof Number number) {
            return number.doubleValue();
        }

        throw new IllegalArgumentException("Expected double.");
    }

    @Override
    Object serialize() {
        return currentValue();
    }

    @Override
    protected String autoRangeComment() {
        if (min != null && max != null) {
            // Example: min 0.5 and max 2.0 give "Range: 0.5 - 2.0"; only min 0.5 gives "Minimum:
            // 0.5".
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
        // Equal bounds are allowed and leave exactly one valid value.
        if (min != null && max != null && Double.compare(min, max) > 0) {
            throw new IllegalArgumentException("Minimum cannot be greater than maximum.");
        }
    }
}
