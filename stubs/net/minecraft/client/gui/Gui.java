// Stand-in for the part of the Minecraft client that shows screens, in a window of 854 by 480.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
    public static final int WINDOW_WIDTH = 854;
    public static final int WINDOW_HEIGHT = 480;

    private final Minecraft minecraft;

    /**
     * The screen shown, or null when none is.
     */
    public Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;

        if (screen != null) {
            screen.init(minecraft, WINDOW_WIDTH, WINDOW_HEIGHT);
        }
    }
}
