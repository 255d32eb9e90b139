/*
 * List config entry stored as a TOML array of booleans, ints, doubles, strings or enum constants,
 * chosen by the element class. The default and every stored or returned list pass through
 * List.copyOf, so callers cannot change the stored list in place. Loading rebuilds the list
 * element by element with the same checks as the scalar types. Saving writes enum elements as
 * their names.
 */
package cyravio.sscl.config;

import java.util.ArrayList;
import java.util.List;

public final class ListValue<T> extends ConfigValue<List<T>, ListValue<T>> {
    private final Class<T> elementType;

    ListValue(Config config, String key, Class<T> elementType, List<T> defaultValue) {
        // Nothing may come before the super call, so copyDefault runs inside it to reject a null
        // default and freeze the list.
        super(config, key, copyDefault(defaultValue));

        if (elementType == null) {
            throw new IllegalArgumentException("Array element type cannot be null.");
        }

        this.elementType = elementType;
        // The default's elements are checked against the element class, since erased generics let
        // an unchecked caller pass elements of another type.
        validate(defaultValue);
    }

    public Class<T> elementType() {
        return elementType;
    }

    @Override
    protected void validate(List<T> value) {
        for (T element : value) {
            if (element == null) {
                throw new IllegalArgumentException("Array elements cannot be null.");
            }

            if (!elementType.isInstance(element)) {
                throw new IllegalArgumentException("Array contains an invalid element type.");
            }
        }
    }

    @Override
    protected List<T> deserialize(Object value) {
        if (value instanceof List<?> list) {
            // A fresh list is built, and an error on any element aborts the whole load, so Config
            // keeps the previous list rather than a partial one.
            List<T> result = new ArrayList<>(list.size());

            for (Object element : list) {
                result.add(deserializeElement(element));
            }

            return result;
        }

        throw new IllegalArgumentException("Expected TOML array.");
    }

    @Override
    Object serialize() {
        // Enum elements become their names so the TOML array holds strings that deserializeEnum
        // can read back; other elements are written as they are.
        List<Object> result = new ArrayList<>(currentValue().size());

        for (T element : currentValue()) {
            if (element instanceof Enum<?> enumValue) {
                result.add(enumValue.name());
            } else {
                result.add(element);
            }
        }

        return result;
    }

    @Override
    protected List<T> copyValue(List<T> value) {
        // Runs on set and load, so later changes to the caller's list do not reach the config.
        return List.copyOf(value);
    }

    @Override
    protected List<T> exposeValue(List<T> value) {
        // get and getDefault return an unmodifiable list, so the stored value cannot be altered
        // through it.
        return List.copyOf(value);
    }

    private T deserializeElement(Object value) {
        // Element classes are compared by identity, so only exactly Boolean, Integer, Double and
        // String get these branches. Any other class that is not an enum reaches the
        // unsupported-type error on load.
        if (elementType == Boolean.class) {
            if (value instanceof Boolean booleanValue) {
                return elementType.cast(booleanValue);
            }

            throw new IllegalArgumentException(
                    "Expected boolean array element."
            );
        }

        if (elementType == Integer.class) {
            if (value instanceof Number number) {
                if (number instanceof Byte
                        || number instanceof Short
                        || number instanceof Integer
                        || number instanceof Long) {
                    // Same rules as IntValue: whole numbers only, and they must fit in an int, so
                    // 2.5 and 3000000000 are both rejected.
                    long integer = number.longValue();

                    if (
                            integer < Integer.MIN_VALUE
                                    || integer > Integer.MAX_VALUE
                    ) {
                        throw new IllegalArgumentException(
                                "Integer array element is out of range."
                        );
                    }

                    return elementType.cast((int) integer);
                }

                throw new IllegalArgumentException("Expected a whole integer array element.");
            }

            throw new IllegalArgumentException(
                    "Expected integer array element."
            );
        }

        if (elementType == Double.class) {
            if (value instanceof Number number) {
                // Integer and float TOML values are both accepted, e.g. [1, 2.5] loads as [1.0,
                // 2.5]; NaN and infinities are rejected.
                double result = number.doubleValue();

                if (!Double.isFinite(result)) {
                    throw new IllegalArgumentException(
                            "Double array element must be finite."
                    );
                }

                return elementType.cast(result);
            }

            throw new IllegalArgumentException(
                    "Expected double array element."
            );
        }

        if (elementType == String.class) {
            if (value instanceof String string) {
                return elementType.cast(string);
            }

            throw new IllegalArgumentException(
                    "Expected string array element."
            );
        }

        if (elementType.isEnum()) {
            if (value instanceof String string) {
                return deserializeEnum(string);
            }

            throw new IllegalArgumentException("Expected enum name.");
        }

        throw new IllegalArgumentException(
                "Unsupported array element type: " + elementType.getName()
        );
    }

    /**
     * Looks up the enum constant named by a TOML string.
     *
     * @param value serialized enum constant name
     * @return the matching enum constant
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private T deserializeEnum(String value) {
        // A raw cast is needed because T is not declared as an enum type. The caller has checked
        // elementType.isEnum(), and valueOf throws for an unknown name.
        return (T) Enum.valueOf((Class) elementType, value);
    }

    private static <T> List<T> copyDefault(List<T> value) {
        if (value == null) {
            throw new IllegalArgumentException("Default value cannot be null.");
        }

        return List.copyOf(value);
    }
}
