/*
 * Tests the properties helpers: loading from files and resources, prefix handling, combining sets,
 * and parsing from system properties, arguments and delimited strings. It also covers sorted
 * listing, conflict logging and the trimming, typed getters of SJEPropertiesConvertUtil. Most
 * checks compare whole Properties objects built by props, so an extra or missing key fails a test
 * as surely as a wrong value. Conflict logging is checked through LogCapture, whose lines hold
 * each message with its level while the capture is open.
 */
package com.nordaren.sje.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordaren.sje.commons.LogCapture;

import java.io.FileWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class SJEPropertiesUtilTest {

    /**
     * Takes alternating keys and values, so the count must be even.
     */
    private static Properties props(String... pairs) {
        Properties p = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            p.setProperty(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    @Test
    void loadsFilesAndClassPathResourcesLaterFilesWinning(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("a.properties");
        try (FileWriter w = new FileWriter(file.toFile())) {
            w.write("log4j.rootLogger=overridden\nown=1\n");
        }
        // Sources are read in order, so the file after the class-path log4j.properties overrides
        // its rootLogger, while keys found only in the resource survive. The null entry and the
        // missing file are skipped without error.
        Properties all = SJEPropertiesUtil.loadFromFiles(new String[] {"log4j.properties", null, file.toString(), "missing.properties"});
        assertEquals("overridden", all.getProperty("log4j.rootLogger"));
        assertEquals("1", all.getProperty("own"));
        assertEquals("org.apache.log4j.ConsoleAppender", all.getProperty("log4j.appender.console"));
        // A null file name gives an empty set rather than failing.
        assertTrue(SJEPropertiesUtil.loadFromFile(null).isEmpty());
    }

    @Test
    void filtersCropsAndRemovesByPrefix() {
        Properties p = props("app.a", "1", "app.b", "2", "other", "3");
        assertEquals(props("app.a", "1", "app.b", "2"), SJEPropertiesUtil.filterOnPrefix(p, "app"));
        // The prefix is cropped together with its dot whether or not the dot is passed, so app and
        // app. give the same result.
        assertEquals(props("a", "1", "b", "2"), SJEPropertiesUtil.filterOnCropKeyPrefix(p, "app"));
        assertEquals(props("a", "1", "b", "2"), SJEPropertiesUtil.filterOnCropKeyPrefix(p, "app."));
        // removeKeyPrefix keeps only the entries whose keys lack the prefix, the complement of
        // filterOnPrefix.
        assertEquals(props("other", "3"), SJEPropertiesUtil.removeKeyPrefix(p, "app."));
    }

    @Test
    void combinesAndOverrides() {
        Properties base = props("a", "1", "b", "2");
        Properties add = props("b", "20", "c", "30");
        // With the flag false the base keeps b=2; with true the added b=20 wins.
        // overrideProperties replaces only keys the base already has, so c is not added.
        assertEquals(props("a", "1", "b", "2", "c", "30"), SJEPropertiesUtil.combineProperties(base, add, false));
        assertEquals(props("a", "1", "b", "20", "c", "30"), SJEPropertiesUtil.combineProperties(base, add, true));
        assertEquals(props("a", "1", "b", "20"), SJEPropertiesUtil.overrideProperties(base, add));
    }

    @Test
    void readsSystemPropertiesArgumentsAndStrings() {
        System.setProperty("sje.test.prop", "sys");
        // Names with no system property set are left out, and a null name array gives an empty
        // set.
        assertEquals(props("sje.test.prop", "sys"), SJEPropertiesUtil.getFromSystemProps(new String[] {"sje.test.prop", "sje.test.absent"}));
        assertTrue(SJEPropertiesUtil.getFromSystemProps(null).isEmpty());

        // ' a = 1 ' is trimmed to a=1. 'noValue' has no '=' and '=x' has an empty key, so both are
        // dropped. 'c=x=y' splits at the first '=' only, giving c with value x=y.
        String[] args = {" a = 1 ", "b=2", "noValue", "=x", "c=x=y"};
        assertEquals(props("a", "1", "b", "2", "c", "x=y"), SJEPropertiesUtil.getFromArgs(args));
        // Given names select only those arguments, getAllOthersFromArgs returns the rest, and a
        // null selection gives nothing.
        assertEquals(props("b", "2"), SJEPropertiesUtil.getFromArgs(args, new String[] {"b"}));
        assertEquals(props("a", "1", "c", "x=y"), SJEPropertiesUtil.getAllOthersFromArgs(args, new String[] {"b"}));
        assertTrue(SJEPropertiesUtil.getFromArgs(args, null).isEmpty());

        // A comma segment without '=' is joined back onto the previous value, so b keeps 2,3. With
        // ';' as separator, an empty value as in 'b=' drops the key.
        assertEquals(props("a", "1", "b", "2,3", "c", "4"), SJEPropertiesUtil.getFromString("a=1,b=2,3,c=4"));
        assertEquals(props("a", "1", "c", "3"), SJEPropertiesUtil.getFromString("a=1;b=;c=3", ";"));
        assertEquals(props("slot1", "1", "slot2", "2"), SJEPropertiesUtil.getFromString("slot1=1,slot2=2"));
        assertEquals(props("user", "us", "role", "admin"), SJEPropertiesUtil.getFromString("user=us,role=admin"));
        // A blank string gives an empty set.
        assertTrue(SJEPropertiesUtil.getFromString("  ").isEmpty());
    }

    @Test
    void jnlpNamesLoseTheirPrefix() {
        // A key starting with jnlp. loses that prefix; other keys stay unchanged.
        Properties cleared = SJEPropertiesUtil.clearJnlpProps(props("jnlp.starnet.zone", "INTRANET", "plain", "1"));
        assertEquals(props("starnet.zone", "INTRANET", "plain", "1"), cleared);
    }

    @Test
    void listsSortedAndLogsConflicts() {
        String ls = SJEPropertiesUtil.LINE_SEPARATOR;
        // Keys are listed in sorted order, each as a tab, then key = value, then LINE_SEPARATOR.
        assertEquals("\ta = 1" + ls + "\tb = 2" + ls, SJEPropertiesUtil.toString(props("b", "2", "a", "1")));
        try (LogCapture log = new LogCapture(SJEPropertiesUtilTest.class)) {
            // Only keys present in both sets are logged: a with its equal value, and b with its
            // different values. Key c appears in only one set, so it gives no line, which leaves
            // two in all.
            SJEPropertiesUtil.logConflictingProperties(props("a", "1", "b", "2", "c", "3"), "first",
                    props("a", "1", "b", "9"), "second", LoggerFactory.getLogger(SJEPropertiesUtilTest.class));
            List<String> lines = log.lines;
            assertEquals(2, lines.size());
            assertTrue(lines.contains("WARN Property: 'a' is defined in: first and: second with same value: 1"), lines.toString());
            assertTrue(lines.contains("WARN Property: 'b' is defined with DIFFERENT values in: first (value=2) and: second (value=9)"), lines.toString());
        }
    }

    @Test
    void typedGettersTrimDefaultAndReportBadValues() {
        // Values are trimmed before conversion, so ' 42 ' reads as 42, and a blank value counts as
        // absent and yields the default.
        SJEPropertiesConvertUtil c = new SJEPropertiesConvertUtil(props("n", " 42 ", "blank", "  ", "bad", "x", "d", "1.5", "flag", "TRUE"));
        assertEquals(42, c.getAsInt("n", 0));
        assertEquals(7, c.getAsInt("blank", 7));
        assertEquals(42L, c.getAsLong("n", 0));
        assertEquals(1.5, c.getAsDouble("d", 0), 0);
        assertEquals(1.5f, c.getAsFloat("d", 0), 0);
        assertEquals(new BigDecimal("1.5"), c.getAsBigDecimal("d", null));
        assertTrue(c.getAsBoolean("flag", false));
        // getDefaultIfNull returns the trimmed blank as an empty string, while
        // getDefaultIfNullOrEmpty replaces that empty result with the default too.
        assertEquals("", c.getDefaultIfNull("blank", "dflt"));
        assertEquals("dflt", c.getDefaultIfNullOrEmpty("blank", "dflt"));
        assertNull(c.getTrimmedOrNull("absent"));
        // A value that cannot be converted throws NumberFormatException naming the key, the value
        // and the expected type, rather than falling back to the default.
        NumberFormatException e = assertThrows(NumberFormatException.class, () -> c.getAsInt("bad", 0));
        assertEquals("Property: 'bad' has value: 'x' that is not of expected type: int", e.getMessage());
        assertThrows(NumberFormatException.class, () -> c.getAsBigDecimal("bad", null));
    }
}
