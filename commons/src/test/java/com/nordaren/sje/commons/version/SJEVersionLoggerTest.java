/*
 * Checks the whole version summary logged for application TST, line by line, against version data
 * on the test class path. The summary is logged twice but expected once, so a second call for the
 * same application writes nothing. The application section includes a class that cannot be loaded,
 * which yields a message line instead of a version.
 */
package com.nordaren.sje.commons.version;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nordaren.sje.commons.LogCapture;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SJEVersionLoggerTest {

    /**
     * Rebuilds one component line: the name padded to 14 characters, the version padded to 25,
     * then the build date.
     */
    private static String component(String name, String version, String date) {
        return String.format(">>>   %-14s  %-25s  (Build date: %s)", name, version, date);
    }

    @Test
    void summaryListsApplicationAndSjeComponentsOnceOnly() {
        try (LogCapture log = new LogCapture(SJEVersionLogger.class)) {
            SJEVersionLogger.logVersionInfo("TST");
            SJEVersionLogger.logVersionInfo("TST");
            // The expected layout is an empty line, a thick ruler, the title, then a thin ruler
            // before each of the two sections, and finally a thick ruler and an empty line.
            assertEquals(Arrays.asList("INFO ",
                    "INFO " + SJEVersionLogger.HORIZONTAL_RULER,
                    "INFO >>> Version Information Summary",
                    "INFO " + SJEVersionLogger.HORIZONTAL_RULER_THIN,
                    "INFO >>> TST Application Components",
                    "INFO >>>   Can't load class: com.example.tst.MissingVersion",
                    "INFO " + component("SR_SJE_Commons", "v_3_1_2", "13.10.2017"),
                    "INFO " + SJEVersionLogger.HORIZONTAL_RULER_THIN,
                    "INFO >>> Frameworks & SJE Components",
                    "INFO " + component("Apache Xerces", "unknown", "unknown"),
                    "INFO " + component("SR_SJE_Commons", "v_3_1_2", "13.10.2017"),
                    "INFO " + component("SR_SJE_RequestInterceptor", "v_3_0_1", "20.06.2017"),
                    "INFO " + SJEVersionLogger.HORIZONTAL_RULER,
                    "INFO "), log.lines);
        }
    }
}
