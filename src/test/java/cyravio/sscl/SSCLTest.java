/*
 * Tests SSCL's entry points: the Fabric main entrypoint logs its start, SSCL.create registers
 * configs and refuses bad arguments, id builds identifiers in the sscl namespace, and the modmenu
 * entrypoint gives one screen factory per mod id. SSCL.configs() is a static registry that several
 * tests add to, so assertions check membership and changes in size rather than its full contents.
 * ConfigTest also uses the log helper to read warnings.
 */
package cyravio.sscl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

import cyravio.sscl.client.modmenu.SSCLConfigScreen;
import cyravio.sscl.config.Config;
import cyravio.sscl.config.ConfigSide;

public class SSCLTest {
    /**
     * Runs the action and returns what SSCL logged meanwhile.
     */
    public static String log(Runnable action) {
        // Kept so the finally block can restore it even when the action throws; otherwise later
        // output would keep landing in this buffer.
        PrintStream standardError = System.err;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Autoflush sends each println straight into the buffer, so the text is there when
        // toString reads it.
        System.setErr(new PrintStream(output, true));

        try {
            action.run();
        } finally {
            System.setErr(standardError);
        }

        return output.toString();
    }

    @Test
    void fabricStartsTheModThatItsManifestNames() {
        String log = log(() -> FabricLoader.getInstance()
                .getEntrypoints("main", ModInitializer.class)
                .forEach(ModInitializer::onInitialize));

        assertTrue(log.contains("SSCL initialized."), log);
    }

    @Test
    void createRegistersConfigsAndRefusesBadModIdsSidesAndPaths() {
        Config config = SSCL.create("sscltest", "sscltest/client.toml", ConfigSide.CLIENT);
        // The count is taken after one valid create, so the last assertion shows that none of the
        // six refused calls left a config registered.
        int registered = SSCL.configs().size();

        assertTrue(SSCL.configs().contains(config));
        assertThrows(IllegalArgumentException.class, () -> SSCL.create(" ", "sscltest/a.toml", ConfigSide.CLIENT));
        assertThrows(IllegalArgumentException.class, () -> SSCL.create("sscltest", "sscltest/a.toml", null));
        assertThrows(IllegalArgumentException.class, () -> SSCL.create("sscltest", " ", ConfigSide.CLIENT));
        // An absolute path is refused even though it points inside Fabric's config directory.
        assertThrows(IllegalArgumentException.class, () -> SSCL.create("sscltest",
                FabricLoader.getInstance().getConfigDir().resolve("a.toml").toString(), ConfigSide.CLIENT));
        assertThrows(IllegalArgumentException.class, () -> SSCL.create("sscltest", "sscltest/a.json", ConfigSide.CLIENT));
        // A relative path that climbs out of the config directory through .. is refused too.
        assertThrows(IllegalArgumentException.class, () -> SSCL.create("sscltest", "sscltest/../../a.toml", ConfigSide.CLIENT));
        assertEquals(registered, SSCL.configs().size());
    }

    @Test
    void idIsInTheSsclNamespace() {
        assertEquals("sscl:config/icon", SSCL.id("config/icon").toString());
    }

    @Test
    void modMenuGetsOneFactoryPerModThatShowsThatModsConfigsOverTheParent() {
        SSCL.create("menu_a", "menu_a/client.toml", ConfigSide.CLIENT);
        SSCL.create("menu_a", "menu_a/server.toml", ConfigSide.SERVER);
        SSCL.create("menu_b", "menu_b/common.toml", ConfigSide.COMMON);
        Screen parent = new Screen(Component.literal("Mods")) {
        };

        Map<String, ConfigScreenFactory<?>> factories = FabricLoader.getInstance()
                .getEntrypoints("modmenu", ModMenuApi.class)
                .getFirst()
                .getProvidedConfigScreenFactories();
        Screen screen = factories.get("menu_a").create(parent);
        // setScreen calls init with the window size, which builds the widgets that children()
        // returns below.
        Minecraft.getInstance().gui.setScreen(screen);

        assertTrue(factories.keySet().containsAll(List.of("menu_a", "menu_b")));
        assertTrue(screen instanceof SSCLConfigScreen);
        // Only tab labels pass the filter. menu_a has a client and a server config, so it gets
        // Client and Server tabs in that order and no Common tab from menu_b.
        assertEquals(List.of("Client", "Server"), screen.children().stream()
                .map(AbstractWidget::getMessage)
                .map(Component::getString)
                .filter(text -> text.equals("Client") || text.equals("Server") || text.equals("Common"))
                .toList());

        screen.onClose();
        assertEquals(parent, Minecraft.getInstance().gui.screen);
    }
}
