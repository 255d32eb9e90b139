// Stand-in for the Minecraft client: no game, world or renderer, only what a config screen asks of it.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final Gui gui = new Gui(this);

    /**
     * The world the player is in, or null outside a world.
     */
    public Object level;

    private boolean localServer;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public boolean isLocalServer() {
        return localServer;
    }

    /**
     * Puts the player in a world: in single-player, or on a remote server.
     */
    public void joinWorld(boolean singlePlayer) {
        level = new Object();
        localServer = singlePlayer;
    }
}
