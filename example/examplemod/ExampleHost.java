/*
 * Drives SSCL with no game running: after the main entrypoints run, it builds a client config
 * holding six values in one category and a server config holding one. It then opens the examplemod
 * screen from the first modmenu entrypoint over a bare parent. It prints the text of one frame,
 * presses Done, prints both TOML files from the config directory and names the screen left
 * showing.
 */
package examplemod;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import cyravio.sscl.SSCL;
import cyravio.sscl.config.Config;
import cyravio.sscl.config.ConfigCategory;
import cyravio.sscl.config.ConfigSide;

/**
 * Does the host's part, as Fabric, a mod, Mod Menu and Minecraft would: starts SSCL, declares
 * two configs for "examplemod", opens their screen, draws one frame and presses Done.
 */
public final class ExampleHost {
    enum Mode { FAST, FANCY }

    public static void main(String[] args) throws IOException {
        // Each listed class is instantiated and run once; a key with no list in fabric.mod.json
        // runs nothing.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);

        Config client = SSCL.create("examplemod", "examplemod/client.toml", ConfigSide.CLIENT);
        ConfigCategory general = client.category("general").comment("General settings");
        general.bool("enabled", true).tooltip("Turns the mod on");
        general.intValue("radius", 8).min(1).max(32);
        general.doubleValue("speed", 1.5).min(0).max(4).decimals(2);
        general.enumValue("mode", Mode.class, Mode.FAST);
        general.string("greeting", "Hello");
        general.stringList("names", List.of("Alex", "Steve"));

        Config server = SSCL.create("examplemod", "examplemod/server.toml", ConfigSide.SERVER);
        server.category("limits").intValue("max_players", 20).comment("Players allowed at once");

        // getFirst throws when fabric.mod.json lists no modmenu entrypoint.
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst();
        Minecraft minecraft = Minecraft.getInstance();
        // Screen is abstract, so an empty subclass serves as the parent to return to.
        Screen parent = new Screen(Component.literal("Mods")) {
        };
        minecraft.gui.setScreen(parent);
        Screen screen = modMenu.getProvidedConfigScreenFactories().get("examplemod").create(parent);
        // setScreen calls init at 854 by 480, which clears the screen's widgets and lays them out
        // anew.
        minecraft.gui.setScreen(screen);

        GuiGraphicsExtractor frame = new GuiGraphicsExtractor();
        // With the mouse at 0, 0, a tooltip shows only for a widget whose box holds that point.
        screen.extractRenderState(frame, 0, 0, 0);
        System.out.println("Frame:");
        frame.texts.forEach(text -> System.out.printf("  (%d, %d) %s%n", text.x(), text.y(), text.string()));

        // orElseThrow fails if no button reads Done.
        screen.children().stream()
                .filter(widget -> widget instanceof Button button && button.getMessage().getString().equals("Done"))
                .map(Button.class::cast)
                .findFirst()
                .orElseThrow()
                .onPress();

        for (String file : List.of("examplemod/client.toml", "examplemod/server.toml")) {
            Path path = FabricLoader.getInstance().getConfigDir().resolve(file);
            System.out.println("Saved " + path + ":");
            System.out.println(Files.readString(path));
        }

        // An identity check; any other screen prints by its toString, or as null when none is
        // shown.
        System.out.println("Shown screen: " + (minecraft.gui.screen == parent ? "the parent, Mods" : minecraft.gui.screen));
    }
}
