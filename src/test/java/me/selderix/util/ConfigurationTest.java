/*
 * Checks Configuration on its own: strings keep their edge spaces through a save and reload, and
 * lines parse to booleans, strings and integers.
 */
package me.selderix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class ConfigurationTest {

    @Test
    public void valueWithSpacesAtItsEndsIsReadBack() {
        File file = new File("configuration-test/test.config");
        file.delete();
        Configuration config = new Configuration(file);
        config.setString("Text", "  two words ");
        config.save();

        assertEquals("  two words ", new Configuration(file).getString("Text"));
    }

    @Test
    public void valuesAreReadByTheirRules() {
        Configuration config = new Configuration(Arrays.asList("A: YES", "B: no", "C: True", "D: FALSE", "E: maybe",
                "Key: first", "Key: second", "Number: 1.5"));

        assertEquals(Boolean.TRUE, config.getOrCreateBoolean("A", false));
        assertEquals(Boolean.FALSE, config.getOrCreateBoolean("B", true));
        assertEquals(Boolean.TRUE, config.getOrCreateBoolean("C", false));
        assertEquals(Boolean.FALSE, config.getOrCreateBoolean("D", true));
        // maybe is none of the yes, true, no or false words; asked with a default of true, it
        // reads as TRUE.
        assertEquals(Boolean.TRUE, config.getOrCreateBoolean("E", true));
        // Of two lines with the same key, the later one wins.
        assertEquals("second", config.getString("Key"));
        // 1.5 is not a whole number, so getInteger returns null.
        assertNull(config.getInteger("Number"));
    }

}
