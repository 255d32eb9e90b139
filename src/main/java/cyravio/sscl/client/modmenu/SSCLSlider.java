/*
 * Maps a config number onto a vanilla slider, whose own position is a fraction from 0 to 1. That
 * fraction is converted to the real range when read, snapped to a step grid when the user changes
 * it, and passed to the setter. The label always shows the formatted real value, and
 * refreshFromConfig re-reads the getter when the value changes outside the slider.
 */
package cyravio.sscl.client.modmenu;

import java.math.BigDecimal;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Function;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

public final class SSCLSlider extends AbstractSliderButton {
    private final double min;
    private final double max;
    private final double step;

    private final DoubleSupplier getter;
    private final DoubleConsumer setter;
    private final Function<Double, String> formatter;

    public SSCLSlider(
            int x,
            int y,
            int width,
            int height,
            double min,
            double max,
            double step,
            DoubleSupplier getter,
            DoubleConsumer setter,
            Function<Double, String> formatter
    ) {
        // The starting fraction comes from the getter before min, max and step are checked;
        // normalize clamps it, so a stored value outside the range starts the knob at one end.
        super(
                x,
                y,
                width,
                height,
                Component.empty(),
                normalize(getter.getAsDouble(), min, max)
        );

        if (max < min) {
            throw new IllegalArgumentException(
                    "Slider maximum cannot be less than minimum."
            );
        }

        if (step <= 0.0 || !Double.isFinite(step)) {
            throw new IllegalArgumentException(
                    "Slider step must be positive and finite."
            );
        }

        this.min = min;
        this.max = max;
        this.step = step;
        this.getter = getter;
        this.setter = setter;
        this.formatter = formatter;

        updateMessage();
    }

    @Override
    protected void applyValue() {
        // Example: min 0, max 10, step 0.5 and fraction 0.37 give 3.7, which rounds to 7 steps, so
        // 3.5. The fraction is then reset to 0.35 so the knob sits on the snapped value.
        double snapped = snap(actualValue());

        this.value = normalize(snapped, min, max);
        this.setter.accept(snapped);
    }

    @Override
    protected void updateMessage() {
        this.setMessage(Component.literal(formatter.apply(actualValue())));
    }

    /**
     * Call after the config is changed elsewhere, such as by a reset, so the knob and label follow
     * the getter; the setter is not called.
     */
    public void refreshFromConfig() {
        this.value = normalize(getter.getAsDouble(), min, max);
        updateMessage();
    }

    private double actualValue() {
        if (min == max) {
            return min;
        }

        return min + value * (max - min);
    }

    private double snap(double value) {
        if (min == max) {
            return min;
        }

        double steps = Math.round((value - min) / step);

        // BigDecimal.valueOf uses each double's shortest decimal form, so min plus steps times
        // step avoids binary drift such as 0.30000000000000004.
        double snapped = BigDecimal.valueOf(min)
                .add(BigDecimal.valueOf(step)
                        .multiply(BigDecimal.valueOf(steps)))
                .doubleValue();

        // Needed when the range is not a whole number of steps. Example: min 0, max 1, step 0.4 at
        // the top gives 2.5 steps, which rounds to 3, so 1.2 is clamped back to 1.
        return Math.clamp(snapped, min, max);
    }

    private static double normalize(double value, double min, double max) {
        // A zero-width range would divide by zero, so the knob is pinned at 0 and actualValue
        // returns min.
        if (min == max) {
            return 0.0;
        }

        return Math.clamp((value - min) / (max - min), 0.0, 1.0);
    }
}
