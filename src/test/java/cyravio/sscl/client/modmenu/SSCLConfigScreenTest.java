/*
 * Drives the Mod Menu config screen through the Minecraft client classes. Each test declares
 * configs under its own mod id and opens the screen over a parent, as Mod Menu does. It then finds
 * each control by the row of its drawn label and clicks, drags or types into it. Assertions read
 * back the Config values, the drawn texts and the saved TOML files. The Minecraft instance is
 * shared, so the world one test joins is cleared after each test.
 */
package cyravio.sscl.client.modmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import cyravio.sscl.SSCL;
import cyravio.sscl.config.BooleanValue;
import cyravio.sscl.config.Config;
import cyravio.sscl.config.ConfigCategory;
import cyravio.sscl.config.ConfigSide;
import cyravio.sscl.config.DoubleValue;
import cyravio.sscl.config.EnumValue;
import cyravio.sscl.config.IntValue;
import cyravio.sscl.config.ListValue;
import cyravio.sscl.config.StringValue;

class SSCLConfigScreenTest {
    /**
     * Three constants, so that four presses of the cycling button wrap past the end: FAST, FANCY,
     * FABULOUS, FAST, FANCY.
     */
    enum Mode { FAST, FANCY, FABULOUS }

    private final Minecraft minecraft = Minecraft.getInstance();
    private final Screen parent = new Screen(Component.literal("Mods")) {
    };

    @AfterEach
    void leaveWorld() {
        // The remote-server test joins a world, and leaving it set would make later screens treat
        // their server configs as read-only.
        minecraft.level = null;
    }

    private static Path file(String modId, ConfigSide side) {
        // Builds the same path that create passes to SSCL.create, so tests can delete and read the
        // file the config uses.
        return FabricLoader.getInstance().getConfigDir().resolve(modId).resolve(side + ".toml");
    }

    private static Config create(String modId, ConfigSide side) throws IOException {
        // Deleting first makes the config start from its declared defaults instead of a file saved
        // by an earlier run.
        Files.deleteIfExists(file(modId, side));
        return SSCL.create(modId, modId + "/" + side + ".toml", side);
    }

    /**
     * Opens the mod's screen over the parent, as Mod Menu does.
     */
    private Screen open(String modId) {
        // The parent is shown first so that closing the config screen has a real previous screen
        // to return to.
        minecraft.gui.setScreen(parent);
        Screen screen = new SSCLModMenu().getProvidedConfigScreenFactories().get(modId).create(parent);
        minecraft.gui.setScreen(screen);
        return screen;
    }

    private static GuiGraphicsExtractor draw(Screen screen, int mouseX, int mouseY) {
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor();
        // Renders one frame into a fresh extractor with partial tick 0. The drawn texts and fills
        // it collects are what the assertions inspect.
        screen.extractRenderState(frame, mouseX, mouseY, 0);
        return frame;
    }

    private static List<String> texts(Screen screen) {
        return draw(screen, 0, 0).texts.stream().map(GuiGraphicsExtractor.Text::string).toList();
    }

    /**
     * The widgets in the row of the label: a value's control, or a list's "+" and first box.
     */
    private static AbstractWidget control(Screen screen, String label) {
        // Labels are drawn 5 pixels below the top of their control, so subtracting 5 from the
        // label's y gives the row of its widget. If no label has that text, orElseThrow fails the
        // test.
        int y = draw(screen, 0, 0).texts.stream()
                .filter(text -> text.string().equals(label))
                .findFirst()
                .orElseThrow()
                .y() - 5;

        // Takes the first widget in the row in children order. For a list row, that is the widget
        // named in the javadoc.
        return screen.children().stream().filter(widget -> widget.getY() == y).findFirst().orElseThrow();
    }

    private static void press(Screen screen, String message) {
        screen.children().stream()
                .filter(widget -> widget instanceof Button && widget.getMessage().getString().equals(message))
                .map(Button.class::cast)
                .findFirst()
                .orElseThrow()
                .onPress();
    }

    @Test
    void frameShowsTitleTabsHeadersCommentsLabelsAndTooltipsOnHover() throws IOException {
        // Snake-case keys become title-case labels: category hud_options is drawn as the header "[
        // Hud Options ]" and show_clock as "Show Clock".
        create("screen_shown", ConfigSide.CLIENT).category("hud_options").comment("What the HUD shows")
                .bool("show_clock", true).tooltip("Shows the time");
        create("screen_shown", ConfigSide.SERVER);
        Screen screen = open("screen_shown");
        AbstractWidget toggle = control(screen, "Show Clock");

        assertTrue(texts(screen).containsAll(List.of(
                "Configuration", "Client", "Server", "[ Hud Options ]", "What the HUD shows", "Show Clock", "ON")));
        assertFalse(texts(screen).contains("Shows the time"));
        // With a single row, the frame has no fills. The twenty-row screen in the scroll test does
        // draw fills.
        assertTrue(draw(screen, 0, 0).fills.isEmpty());
        // Hovering one pixel inside the toggle's corner brings up its tooltip, which is absent
        // with the mouse at 0, 0.
        assertTrue(draw(screen, toggle.getX() + 1, toggle.getY() + 1).texts.stream()
                .anyMatch(text -> text.string().equals("Shows the time")));
    }

    @Test
    void controlsEditTheirValuesAndInvalidTextReverts() throws IOException {
        ConfigCategory general = create("screen_edited", ConfigSide.CLIENT).category("general");
        BooleanValue enabled = general.bool("enabled", true);
        EnumValue<Mode> mode = general.enumValue("mode", Mode.class, Mode.FAST);
        IntValue radius = general.intValue("radius", 8).min(1).max(32);
        DoubleValue speed = general.doubleValue("speed", 0.5).min(0).max(1).decimals(2);
        StringValue name = general.string("name", "Steve");
        IntValue count = general.intValue("count", 3);
        DoubleValue scale = general.doubleValue("scale", 2.5);
        Screen screen = open("screen_edited");

        ((Button) control(screen, "Enabled")).onPress();
        for (int i = 0; i < 4; i++) {
            ((Button) control(screen, "Mode")).onPress();
        }
        ((AbstractSliderButton) control(screen, "Radius")).dragTo(0.5);
        ((AbstractSliderButton) control(screen, "Speed")).dragTo(0.333);
        ((EditBox) control(screen, "Name")).setValue("Alex");
        ((EditBox) control(screen, "Count")).setValue(" 7 ");
        ((EditBox) control(screen, "Scale")).setValue("fast");

        assertTrue(texts(screen).containsAll(List.of("OFF", "FANCY", "17", "0.33")));
        // Buttons and sliders already hold their new values before Done. The text boxes are
        // checked only after Done is pressed.
        assertEquals(List.of(false, Mode.FANCY, 17, 0.33), List.of(enabled.get(), mode.get(), radius.get(), speed.get()));

        press(screen, "Done");
        assertEquals(List.of("Alex", 7, 2.5), List.of(name.get(), count.get(), scale.get()));
        assertEquals("2.5", ((EditBox) control(screen, "Scale")).getValue());
    }

    @Test
    void listBoxesAddDefaultElementsAndDropEmptyAndInvalidOnes() throws IOException {
        ListValue<Integer> levels = create("screen_listed", ConfigSide.CLIENT).category("general")
                .intList("levels", List.of(1, 2));
        Screen screen = open("screen_listed");

        // Each "+" appends a box holding the int default 0, so two presses turn boxes 1, 2 into 1,
        // 2, 0, 0.
        press(screen, "+");
        press(screen, "+");
        List<EditBox> boxes = screen.children().stream()
                .filter(EditBox.class::isInstance)
                .map(EditBox.class::cast)
                .toList();
        assertEquals(List.of("1", "2", "0", "0"), boxes.stream().map(EditBox::getValue).toList());

        // Box 1 is blanked and box 3 holds "two". Both are dropped on Done, which leaves boxes 0
        // and 2: [1, 0].
        boxes.get(1).setValue(" ");
        boxes.get(3).setValue("two");
        press(screen, "Done");
        assertEquals(List.of(1, 0), levels.get());
    }

    @Test
    void switchingTabsKeepsTheEditsAndShowsTheOtherConfig() throws IOException {
        StringValue name = create("screen_tabbed", ConfigSide.CLIENT).category("client").string("name", "Steve");
        create("screen_tabbed", ConfigSide.SERVER).category("server").intValue("max_players", 20);
        Screen screen = open("screen_tabbed");

        ((EditBox) control(screen, "Name")).setValue("Alex");
        press(screen, "Server");
        assertTrue(texts(screen).contains("Max Players"));
        assertFalse(texts(screen).contains("Name"));
        // The Name edit reaches the config when the tab switches, with no Done pressed, and
        // switching back shows it still in the box.
        assertEquals("Alex", name.get());

        press(screen, "Client");
        assertEquals("Alex", ((EditBox) control(screen, "Name")).getValue());
    }

    @Test
    void resetToDefaultsRestoresEveryValueAndItsControl() throws IOException {
        ConfigCategory general = create("screen_reset", ConfigSide.CLIENT).category("general");
        BooleanValue enabled = general.bool("enabled", true);
        IntValue radius = general.intValue("radius", 8).min(1).max(32);
        ListValue<String> names = general.stringList("names", List.of("Alex"));
        // Values are changed before the screen opens, so its controls start from non-default
        // values that the reset must overwrite.
        enabled.set(false);
        radius.set(20);
        names.set(List.of("Steve", "Kai"));
        Screen screen = open("screen_reset");

        press(screen, "Reset to Defaults");

        assertEquals(List.of(true, 8, List.of("Alex")), List.of(enabled.get(), radius.get(), names.get()));
        assertEquals(List.of("ON", "8"), List.of(
                control(screen, "Enabled").getMessage().getString(),
                control(screen, "Radius").getMessage().getString()));
        // The list has one box again, holding the default "Alex" in place of "Steve" and "Kai".
        assertEquals(List.of("Alex"), screen.children().stream()
                .filter(EditBox.class::isInstance)
                .map(widget -> ((EditBox) widget).getValue())
                .toList());
    }

    @Test
    void doneSavesTheConfigsAndShowsTheParent() throws IOException {
        create("screen_done", ConfigSide.CLIENT).category("general").bool("enabled", true);
        create("screen_done", ConfigSide.COMMON).category("general").string("name", "Steve");
        Screen screen = open("screen_done");

        ((Button) control(screen, "Enabled")).onPress();
        // The client edit is made before switching tabs, so checking both files shows that Done
        // saves every config of the mod, not only the tab being shown.
        press(screen, "Common");
        ((EditBox) control(screen, "Name")).setValue("Alex");
        press(screen, "Done");

        assertTrue(Files.readString(file("screen_done", ConfigSide.CLIENT)).contains("enabled = false"));
        assertTrue(Files.readString(file("screen_done", ConfigSide.COMMON)).contains("name = \"Alex\""));
        assertEquals(parent, minecraft.gui.screen);
    }

    @Test
    void serverConfigIsReadOnlyOnARemoteServerOnly() throws IOException {
        ConfigCategory general = create("screen_remote", ConfigSide.SERVER).category("general");
        BooleanValue enabled = general.bool("enabled", true);
        StringValue name = general.string("name", "Steve");
        IntValue radius = general.intValue("radius", 8).min(1).max(32);
        // A value is read before the file is read on the next line. The test relies on the file
        // existing by then.
        enabled.get();
        String stored = Files.readString(file("screen_remote", ConfigSide.SERVER));
        // A world that is not local counts as a remote server, so the server config's controls
        // should all be inactive.
        minecraft.joinWorld(false);
        Screen screen = open("screen_remote");

        assertTrue(screen.children().stream()
                .filter(widget -> !widget.getMessage().getString().equals("Done"))
                .noneMatch(widget -> widget.active));
        ((Button) control(screen, "Enabled")).onPress();
        ((AbstractSliderButton) control(screen, "Radius")).dragTo(1);
        ((EditBox) control(screen, "Name")).setValue("Alex");
        press(screen, "Done");

        assertEquals(List.of(true, "Steve", 8), List.of(enabled.get(), name.get(), radius.get()));
        // The file must be byte-for-byte unchanged, so the screen must not even rewrite it with
        // the same values.
        assertEquals(stored, Files.readString(file("screen_remote", ConfigSide.SERVER)));

        // In single-player the same server config is editable again, and the toggle changes the
        // value at once.
        minecraft.joinWorld(true);
        screen = open("screen_remote");
        ((Button) control(screen, "Enabled")).onPress();
        assertFalse(enabled.get());
    }

    @Test
    void mouseWheelScrollsTheRowsWithinTheirBounds() throws IOException {
        ConfigCategory general = create("screen_scrolled", ConfigSide.CLIENT).category("general");
        // Twenty rows are more than fit in the 480-pixel window, so the last row starts out of
        // view.
        for (int i = 1; i <= 20; i++) {
            general.bool("option_" + i, true);
        }
        Screen screen = open("screen_scrolled");
        AbstractWidget last = screen.children().stream()
                .filter(widget -> widget.getMessage().getString().equals("ON"))
                .toList()
                .getLast();
        int top = last.getY();

        assertFalse(last.visible);
        assertFalse(draw(screen, 0, 0).fills.isEmpty());
        // x 427 is the middle of the 854-pixel window. One notch down returns true and moves each
        // row 16 pixels up.
        assertTrue(screen.mouseScrolled(427, 200, 0, -1));
        assertEquals(top - 16, last.getY());

        // Scrolling far past the end stops where the last toggle's y plus 28 plus 10 equals 480 −
        // 45 = 435, that is at y 397.
        screen.mouseScrolled(427, 200, 0, -100);
        assertTrue(last.visible);
        assertEquals(Gui.WINDOW_HEIGHT - 45, last.getY() + 28 + 10);

        // Scrolling far back up stops at the start, with the rows where they were first laid out.
        screen.mouseScrolled(427, 200, 0, 100);
        assertEquals(top, last.getY());
    }
}
