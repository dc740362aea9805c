/*
 * Simulates a WebSphere ND server by setting the JTS process type before the test runs. Checks
 * that the runtime then reports the WND appserver type and a web/EJB container, not a client.
 */
package com.nordaren.sje.commons.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Runs as inside a WebSphere ND server. */
class SJERuntimeEnvironmentServerTest {

    static {
        System.setProperty("com.ibm.ejs.jts.processType", "server");
    }

    @Test
    void aServerPropertyMakesAWebSphereContainer() {
        assertEquals(AppserverType.WND, SJERuntimeEnvironment.getAppserverType());
        assertTrue(SJERuntimeEnvironment.isWNDContainer() && SJERuntimeEnvironment.isWebSphereContainer());
        assertTrue(SJERuntimeEnvironment.isWebOrEJBContainer());
        assertFalse(SJERuntimeEnvironment.isJavaClient() || SJERuntimeEnvironment.isJ2EEClient());
    }
}
