// Stand-in for Minecraft's AbstractSliderButton: a widget holding a position from 0 to 1 that the mouse drags.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void applyValue();

    protected abstract void updateMessage();

    /**
     * A mouse drag to a position, 0 at the slider's left end and 1 at its right, when it is active and shown.
     */
    public void dragTo(double position) {
        if (active && visible) {
            value = Math.clamp(position, 0.0, 1.0);
            applyValue();
            updateMessage();
        }
    }
}
