/*
 * Tests Config's TOML handling without a screen: declaring categories and typed values, the file
 * written when none exists, the refusal of bad keys, ranges and decimals, loading stored values
 * with warnings and fallbacks, and saving. Each test uses its own file under configtest in
 * Fabric's config directory, which the create helper deletes or rewrites first. The tests call get
 * before reading the file or the log, and rely on the file being written and the warnings logged
 * by then.
 */
package cyravio.sscl.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

import cyravio.sscl.SSCL;
import cyravio.sscl.SSCLTest;

class ConfigTest {
    enum Mode { FAST, FANCY }

    private static Path file(String name) {
        return FabricLoader.getInstance().getConfigDir().resolve("configtest").resolve(name);
    }

    private static Config create(String name, String content) throws IOException {
        // The directory is created first, because Files.writeString and the config's own writing
        // need the parent to exist.
        Files.createDirectories(file(name).getParent());
        Files.deleteIfExists(file(name));

        // A null content leaves the file missing, so the config has to create it.
        if (content != null) {
            Files.writeString(file(name), content);
        }

        return SSCL.create("configtest", "configtest/" + name, ConfigSide.COMMON);
    }

    @Test
    void missingFileIsWrittenWithEveryDeclaredDefaultAndComment() throws IOException {
        Config config = create("declared.toml", null);
        ConfigCategory general = config.category("general").comment("General settings");
        // The tooltip does not appear in the expected file, while comments do.
        BooleanValue enabled = general.bool("enabled", true).tooltip("Turns the mod on");
        general.intValue("radius", 8).min(1).max(32);
        general.doubleValue("speed", 0.5).max(2).decimals(2).comment("Blocks per tick");
        // rangeComment(false) leaves out the "Minimum" line that min(1) would otherwise add.
        general.intValue("count", 3).min(1).rangeComment(false);
        general.string("name", "Steve");
        general.enumValue("mode", Mode.class, Mode.FAST);
        ConfigCategory lists = config.category("lists");
        lists.boolList("flags", List.of(true));
        lists.intList("ints", List.of(1, 2));
        lists.doubleList("doubles", List.of(0.5));
        lists.stringList("names", List.of("a"));
        lists.enumList("modes", Mode.class, List.of(Mode.FANCY));

        assertTrue(enabled.get());
        // Expected output: category comments above the header, a value's own comment above its
        // range comment, "Range" when both bounds are set and "Maximum" when only max is, quoted
        // strings and enums, tab-indented entries and a blank line between categories.
        assertEquals("""
                # General settings
                [general]
                \tenabled = true
                \t# Range: 1 - 32
                \tradius = 8
                \t# Blocks per tick
                \t# Maximum: 2.0
                \tspeed = 0.5
                \tcount = 3
                \tname = "Steve"
                \tmode = "FAST"

                [lists]
                \tflags = [true]
                \tints = [1, 2]
                \tdoubles = [0.5]
                \tnames = ["a"]
                \tmodes = ["FANCY"]
                """, Files.readString(file("declared.toml")));
    }

    @Test
    void refusesDuplicateKeysDefaultsOutsideTheRangeAndMinAboveMax() throws IOException {
        ConfigCategory general = create("refused.toml", null).category("general");
        general.bool("flag", true);

        // A key used twice is refused even when the second use has another type.
        assertThrows(IllegalArgumentException.class, () -> general.string("flag", "x"));
        assertThrows(IllegalArgumentException.class, () -> general.intValue("low", 0).min(1));
        assertThrows(IllegalArgumentException.class, () -> general.doubleValue("high", 5).max(4));
        // A default equal to min passes, so only min above max causes the refusal.
        assertThrows(IllegalArgumentException.class, () -> general.intValue("int_span", 5).min(5).max(4));
        assertThrows(IllegalArgumentException.class, () -> general.doubleValue("double_span", 1).min(1).max(0.5));
        assertThrows(IllegalArgumentException.class, () -> general.doubleValue("fine", 1).decimals(4));
    }

    @Test
    void storedValidValuesAreReadAndInvalidOnesWarnFallBackAndAreRewritten() throws IOException {
        // radius is within its range, level 40 is above its max of 30, speed is inf, ints holds a
        // string, and offset and tilt are negative with no range. enabled is missing.
        Config config = create("stored.toml", """
                [general]
                radius = 12
                level = 40
                speed = inf
                ints = [1, "two"]
                offset = -3
                tilt = -0.5
                """);
        ConfigCategory general = config.category("general");
        IntValue radius = general.intValue("radius", 8).min(1).max(32);
        IntValue level = general.intValue("level", 5).max(30);
        DoubleValue speed = general.doubleValue("speed", 1.0);
        ListValue<Integer> ints = general.intList("ints", List.of(3));
        BooleanValue enabled = general.bool("enabled", true);
        IntValue offset = general.intValue("offset", -1);
        DoubleValue tilt = general.doubleValue("tilt", -0.25);

        // Only the first get runs inside the log capture, yet all three warnings appear there.
        String log = SSCLTest.log(radius::get);

        assertEquals(12, radius.get());
        assertEquals(5, level.get());
        assertEquals(1.0, speed.get());
        assertEquals(List.of(3), ints.get());
        assertTrue(enabled.get());
        assertEquals(-3, offset.get());
        assertEquals(-0.5, tilt.get());
        // The three warnings are for level, speed and ints. The missing enabled falls back to its
        // default without a warning.
        assertEquals(3, log.lines().filter(line -> line.contains("WARN")).count(), log);
        assertTrue(log.contains("Invalid value for general.speed in configtest/stored.toml"), log);
        // The rewritten file keeps the declaration order, adds the range comments, replaces the
        // invalid values with defaults and appends enabled at the end.
        assertEquals("""
                [general]
                \t# Range: 1 - 32
                \tradius = 12
                \t# Maximum: 30
                \tlevel = 5
                \tspeed = 1.0
                \tints = [3]
                \toffset = -3
                \ttilt = -0.5
                \tenabled = true
                """, Files.readString(file("stored.toml")));
    }

    /**
     * Raw types let the test pass a list of strings to an integer list and reach the check made at
     * run time.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    void setChecksValuesAndSaveWritesOnlyWhatChanged() throws IOException {
        Config config = create("saved.toml", null);
        ConfigCategory general = config.category("general");
        IntValue radius = general.intValue("radius", 8).min(1).max(32);
        DoubleValue speed = general.doubleValue("speed", 1.0);
        ListValue<Integer> ints = general.intList("ints", List.of(1));

        assertThrows(IllegalArgumentException.class, () -> radius.set(33));
        assertThrows(IllegalArgumentException.class, () -> speed.set(Double.POSITIVE_INFINITY));
        assertThrows(IllegalArgumentException.class, () -> ((ListValue) ints).set(List.of("two")));

        // The refused sets leave the earlier value in place.
        assertEquals(8, radius.get());
        // The file time is set to the epoch, so an unchanged time after save shows that a save
        // with nothing changed does not write the file.
        FileTime written = FileTime.fromMillis(0);
        Files.setLastModifiedTime(file("saved.toml"), written);
        config.save();
        assertEquals(written, Files.getLastModifiedTime(file("saved.toml")));

        radius.set(12);
        ints.set(List.of(4, 5));
        // A comment added after loading also counts as a change and is written above its key.
        speed.comment("Blocks per tick");
        config.save();
        String saved = Files.readString(file("saved.toml"));
        assertTrue(saved.contains("radius = 12") && saved.contains("ints = [4, 5]"), saved);
        assertTrue(saved.contains("# Blocks per tick\n\tspeed = 1.0"), saved);

        radius.resetToDefault();
        assertEquals(8, radius.get());
    }
}
