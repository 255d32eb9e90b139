// Stand-in for Minecraft's Font: every character is 6 pixels wide.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class Font {
    /**
     * Minecraft measures each glyph; here every character counts 6.
     */
    public int width(Component text) {
        return text.getString().length() * 6;
    }
}
