/*
 * Tests numbered placeholder substitution in SJEStringUtil and word wrapping in SJETextFormatUtil
 * against exact expected strings.
 */
package com.nordaren.sje.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SJETextUtilTest {

    @Test
    void substitutesNumberedParametersAndAppendsUnusedOnes() {
        // %1 takes the first argument, a null argument adds nothing, and an unused non-null
        // argument is appended in angle brackets.
        assertEquals("Hi Bob <x>", SJEStringUtil.substitute("Hi %1", "Bob", null, "x"));
        // %4 has no matching argument and stays as written, while %% becomes a single %, giving
        // '%4%'.
        assertEquals("Ann owes 5 %4%", SJEStringUtil.substitute("%1 owes %2 %4%%", "Ann", "5", null));
        // Only one digit is read after %, so %12 is %1 followed by 2. The empty second argument is
        // not appended.
        assertEquals("Ann2", SJEStringUtil.substitute("%12", "Ann", "", null));
    }

    @Test
    void splitsAtNewlinesAndWhitespaceAndCutsLongWords() {
        // A line breaks at the last space that fits the width: 'aaa bbb' is 7 characters against a
        // width of 8.
        assertEquals(Arrays.asList("aaa bbb", "ccc"), SJETextFormatUtil.split("aaa bbb ccc", 8));
        assertEquals(Arrays.asList("The quick", "brown fox", "jumps"), SJETextFormatUtil.split("The quick brown fox jumps", 10));
        // A word longer than the width is cut into pieces of exactly the width, with the remainder
        // last.
        assertEquals(Arrays.asList("abcd", "efgh", "ij"), SJETextFormatUtil.split("abcdefghij", 4));
        assertEquals(Arrays.asList("ab", "cd"), SJETextFormatUtil.split("ab\ncd", 10));
        // Empty input gives one empty line, while null text or a zero width throws
        // IllegalArgumentException.
        assertEquals(Arrays.asList(""), SJETextFormatUtil.split("", 5));
        assertEquals("abcd<br>efgh<br>ij", SJETextFormatUtil.splitWithBreaks("abcdefghij", 4, "<br>"));
        assertEquals("ab\ncd", SJETextFormatUtil.splitWithBreaks("ab\ncd", 10, null));
        assertEquals("one two<br/>three", SJETextFormatUtil.splitWithBreaks("one two three", 8, "<br/>"));
        assertThrows(IllegalArgumentException.class, () -> SJETextFormatUtil.split(null, 5));
        assertThrows(IllegalArgumentException.class, () -> SJETextFormatUtil.split("x", 0));
    }
}
