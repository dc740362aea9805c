/*
 * Simulates a WebSphere client container whose class path includes a Liberty thin client jar, set
 * in a static block before the test. Checks that it is classed as a Liberty J2EE client and not as
 * a server.
 */
package com.nordaren.sje.commons.runtime;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Runs as in a WebSphere client container with the Liberty thin client on the class path. */
class SJERuntimeEnvironmentClientContainerTest {

    static {
        System.setProperty("com.ibm.ws.container", "client");
        // Appending this thin client jar name to the class path is what marks the client as
        // Liberty; detectClientByLibrary maps that version to WLP.
        System.setProperty("java.class.path", System.getProperty("java.class.path")
                + java.io.File.pathSeparator + "/opt/was/runtimes/com.ibm.ws.ejb.thinclient-8.5.5.9.jar");
    }

    @Test
    void aClientContainerIsAJ2EEClientOfTheThinClientsType() {
        assertNull(SJERuntimeEnvironment.getAppserverType());
        assertTrue(SJERuntimeEnvironment.isWLPClient());
        assertTrue(SJERuntimeEnvironment.isJ2EEClient() && SJERuntimeEnvironment.isWebSphereContainer());
        assertFalse(SJERuntimeEnvironment.isJavaClient() || SJERuntimeEnvironment.isWebOrEJBContainer());
    }
}
