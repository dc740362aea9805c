/*
 * Tests that the command helper starts external programs and opens a browser set up through the
 * environment. Process starts are asynchronous, so the started processes write marker files into a
 * temporary directory and each check polls for its file before asserting. The browser test
 * initialises the environment with its own properties before any browser call, because the browser
 * path in the expected messages is built from those properties.
 */
package com.nordaren.sje.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordaren.sje.commons.environment.SJEStarnetEnvironment;
import com.nordaren.sje.commons.exception.SJEComponentRuntimeException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SJECommandUtilTest {

    /**
     * Polls up to 50 times at 100 ms, giving a process about five seconds. On timeout it returns
     * silently and leaves the following assertion to fail.
     */
    private static void waitFor(Path file) throws InterruptedException {
        for (int i = 0; i < 50 && !Files.exists(file); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void startsAProgramOrReportsItMissing(@TempDir Path dir) throws Exception {
        Path started = dir.resolve("started");
        SJECommandUtil.startAnyProgram("touch", started.toString());
        waitFor(started);
        assertTrue(Files.exists(started));
        // A program path that does not exist surfaces as the component's runtime exception, with
        // the program name in its message.
        SJEComponentRuntimeException e = assertThrows(SJEComponentRuntimeException.class, () -> SJECommandUtil.startAnyProgram("/no/such/program", null));
        assertEquals("Couldn't start program: /no/such/program", e.getMessage());
    }

    @Test
    void opensTheConfiguredBrowserWithTheEncodedUrl(@TempDir Path dir) throws Exception {
        Properties env = new Properties();
        env.setProperty("browser.home", dir.toString());
        env.setProperty("browser.exec", "browser.sh");
        SJEStarnetEnvironment.initForUnitTest("tst", env, new Properties());
        Path browser = dir.resolve("browser.sh");

        // Before the script exists, the call reports the full path built from browser.home and
        // browser.exec, here dir/browser.sh.
        SJEComponentRuntimeException missing = assertThrows(SJEComponentRuntimeException.class, () -> SJECommandUtil.openNewBrowser("http://x/"));
        assertEquals(browser + " not found.", missing.getMessage());

        Path opened = dir.resolve("opened");
        // The script writes its arguments to a .tmp file and then renames it, so waitFor never
        // sees a half-written result.
        Files.writeString(browser, "#!/bin/sh\necho \"$@\" > " + opened + ".tmp && mv " + opened + ".tmp " + opened + "\n");
        assertTrue(browser.toFile().setExecutable(true));
        // The space and the double quote reach the script percent-encoded as %20 and %22, which
        // the echoed line shows.
        SJECommandUtil.openNewBrowser("http://127.0.0.1/a b\"c");
        waitFor(opened);
        assertEquals("http://127.0.0.1/a%20b%22c\n", Files.readString(opened));

        // Under this environment openExistingBrowser fails with a generic message that names no
        // path.
        SJEComponentRuntimeException noCmd = assertThrows(SJEComponentRuntimeException.class, () -> SJECommandUtil.openExistingBrowser("http://x/"));
        assertEquals("Couldn't start browser.", noCmd.getMessage());
    }
}
