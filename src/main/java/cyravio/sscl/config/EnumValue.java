/*
 * Enum config entry stored in TOML as the constant's name.
 */
package cyravio.sscl.config;

public final class EnumValue<E extends Enum<E>> extends ConfigValue<E, EnumValue<E>> {
    private final Class<E> enumType;

    EnumValue(Config config, String key, Class<E> enumType, E defaultValue) {
        super(config, key, defaultValue);
        this.enumType = enumType;
    }

    public Class<E> enumType() {
        return enumType;
    }

    @Override
    protected E deserialize(Object value) {
        if (value instanceof String string) {
            // Enum.valueOf needs the exact, case-sensitive name and throws for an unknown one,
            // which Config treats as an invalid entry.
            return Enum.valueOf(enumType, string);
        }

        throw new IllegalArgumentException("Expected enum name.");
    }

    @Override
    Object serialize() {
        return currentValue().name();
    }
}
