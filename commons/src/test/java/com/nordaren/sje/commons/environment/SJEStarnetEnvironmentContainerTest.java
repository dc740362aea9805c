/*
 * Runs SJEStarnetEnvironment as if inside a Liberty server, with the directory server started once
 * for the class. One test shows that a PRODUCTION environment initializes only on hosts listed in
 * its directory configuration; it creates the configuration, updates it and deletes it in finally.
 * The other test shows that the user id is taken from the caller's Subject.
 */
package com.nordaren.sje.commons.environment;

import static com.nordaren.sje.commons.environment.Directory.props;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordaren.sje.commons.environment.config.SJEEnvironmentConfig;
import com.nordaren.sje.commons.runtime.SJERuntimeEnvironment;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServers;

/** Runs as inside a WebSphere Liberty server. */
class SJEStarnetEnvironmentContainerTest {

    static {
        // Set in the static block so that SJERuntimeEnvironment sees a Liberty server process
        // before any test runs.
        System.setProperty("wlp.process.type", "server");
    }

    @BeforeAll
    static void startServers() throws Exception {
        Directory.start();
    }

    @AfterAll
    static void stopServers() {
        StandInServers.stop();
    }

    @Test
    void productionRunsOnlyOnListedHosts() throws Exception {
        assertTrue(SJERuntimeEnvironment.isWebOrEJBContainer());
        String host = SJERuntimeEnvironment.getHostName();
        Properties production = props("starnet.environment-name", "PRODUCTION", "starnet.security-zone", "INTRANET",
                "starnet.config-bootstrap-provider-url", Directory.URL);
        SJEEnvironmentConfig config = Directory.config("PRODUCTION");
        config.createConfiguration(props("starnet.environment-type", "PRODUCTION", "sic.jndi-provider-url", "127.0.0.1:2809",
                "starnet.production-host-names", "prodhost01"));
        try {
            SJEEnvironmentRuntimeException e = assertThrows(SJEEnvironmentRuntimeException.class,
                    () -> SJEStarnetEnvironment.initForUnitTest("xyz", production, new Properties()));
            // Only prodhost01 is listed, so the current host is refused with this message.
            assertEquals("Host: " + host + " is NOT APPROVED to run PRODUCTIVE applications in environment: PRODUCTION", e.getMessage());

            // The entries are separated by "; ". The second entry is the host's first letter
            // upper-cased followed by "*", so the host "build7" gives "B*". Init passes only
            // because matching accepts a trailing wildcard and ignores case.
            config.updateConfiguration(props("starnet.environment-type", "PRODUCTION", "sic.jndi-provider-url", "127.0.0.1:2809",
                    "starnet.production-host-names", "prodhost01; " + host.substring(0, 1).toUpperCase() + "*"));
            SJEStarnetEnvironment.initForUnitTest("xyz", production, new Properties());
            assertTrue(SJEStarnetEnvironment.isProductionEnvironmentType());
        } finally {
            // Deleting in finally keeps the PRODUCTION entry from staying in the directory for
            // later tests.
            config.deleteConfiguration();
        }
    }

    @Test
    void userIdInTheContainerIsTheCallerPrincipal() throws Exception {
        Principal carol = () -> "carol";
        Subject subject = new Subject(true, Set.of(carol), Set.of(), Set.of());
        @SuppressWarnings("removal")
        String user = Subject.doAs(subject, (PrivilegedExceptionAction<String>) SJEStarnetEnvironment::getUserId);
        assertEquals("carol", user);
        assertNull(SJEStarnetEnvironment.getUserId());
    }
}
