// Stand-in for Minecraft's AbstractWidget: a box on the screen that holds its state and draws its text.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    public boolean visible = true;

    private final int x;
    private int y;
    private final int width;
    private final int height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * Draws the widget's text, and its tooltip while the mouse is over it.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        var font = Minecraft.getInstance().font;
        // Text sits at a fixed offset from the top-left corner here, whereas Minecraft's buttons
        // center their message.
        graphics.text(font, shownText(), x + 4, y + 6, 0xFFFFFFFF, true);

        if (tooltip != null && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height) {
            graphics.text(font, tooltip.message(), mouseX + 12, mouseY - 12, 0xFFFFFFFF, true);
        }
    }

    protected Component shownText() {
        return message;
    }
}
