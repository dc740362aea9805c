/*
 * Tests SJERuntimeEnvironment and AppserverTypeDetector in a plain JVM. It covers the default
 * Java-client classification and detection of the server type from system properties. It also
 * covers detecting the client type from thin-client jar names, forced client types, and
 * bean-managed transactions through a UserTransaction bound in JNDI.
 */
package com.nordaren.sje.commons.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordaren.sje.commons.LogCapture;

import java.lang.reflect.Proxy;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.junit.jupiter.api.Test;

class SJERuntimeEnvironmentTest {

    @Test
    void aPlainJvmIsAJavaClient() {
        assertTrue(SJERuntimeEnvironment.isJavaClient());
        assertFalse(SJERuntimeEnvironment.isWebSphereContainer());
        assertNull(SJERuntimeEnvironment.getAppserverType());
        assertNull(SJERuntimeEnvironment.getClientType());
        assertFalse(SJEJndiHelper.isWebSphereJndi());
        // The environment summary goes to this class's logger at INFO, one line per flag.
        try (LogCapture log = new LogCapture(SJERuntimeEnvironment.class)) {
            SJERuntimeEnvironment.logEnvironmentInfo();
            assertTrue(log.lines.contains("INFO >>>   Is Java Client           = true"), log.lines.toString());
        }
    }

    @Test
    void serverTypeComesFromSystemPropertiesAndClientTypeFromTheThinClientJar() {
        System.setProperty("wlp.process.type", "client");
        // A Liberty client process gives no server type, and when both properties say server, WND
        // wins over WLP.
        assertNull(AppserverTypeDetector.getAppserverType());
        System.setProperty("wlp.process.type", "server");
        assertEquals(AppserverType.WLP, AppserverTypeDetector.getAppserverType());
        System.setProperty("com.ibm.ejs.jts.processType", "server");
        assertEquals(AppserverType.WND, AppserverTypeDetector.getAppserverType());
        // Both properties are cleared so other tests in this JVM see a plain JVM again.
        System.clearProperty("wlp.process.type");
        System.clearProperty("com.ibm.ejs.jts.processType");

        // The jar is found anywhere in a class-path string. Thin client 7.0 and 8.0 mean WND,
        // 8.5.5 means WLP, and 9.0 is not recognized.
        assertEquals(AppserverType.WND, AppserverTypeDetector.detectClientByLibrary("a.jar:/was/com.ibm.ws.ejb.thinclient-7.0.0.45.jar:b.jar"));
        assertEquals(AppserverType.WND, AppserverTypeDetector.detectClientByLibrary("/was/com.ibm.ws.ejb.thinclient-8.0.0.15.jar"));
        assertEquals(AppserverType.WLP, AppserverTypeDetector.detectClientByLibrary("/was/com.ibm.ws.ejb.thinclient-8.5.5.9.jar"));
        assertNull(AppserverTypeDetector.detectClientByLibrary("/was/com.ibm.ws.ejb.thinclient-9.0.0.1.jar"));
    }

    @Test
    void enforcedClientTypesSetTheirFlags() {
        SJERuntimeEnvironment.enforceClientType(SJEClientTypeEnum.WLP_CLIENT);
        assertTrue(SJERuntimeEnvironment.isWLPClient() && SJERuntimeEnvironment.isJ2EEClient() && SJERuntimeEnvironment.isJ2EEContainer());
        assertFalse(SJERuntimeEnvironment.isWebOrEJBContainer() || SJERuntimeEnvironment.isJavaClient());
        SJERuntimeEnvironment.enforceClientType(SJEClientTypeEnum.WND_CLIENT);
        assertTrue(SJERuntimeEnvironment.isWNDClient() && SJERuntimeEnvironment.isJ2EEClient());
        SJERuntimeEnvironment.enforceClientType(SJEClientTypeEnum.J2EE_CLIENT);
        assertTrue(SJERuntimeEnvironment.isJ2EEClient());
        // A plain J2EE client has no specific client type.
        assertNull(SJERuntimeEnvironment.getClientType());
        SJERuntimeEnvironment.enforceClientType(SJEClientTypeEnum.WEB);
        assertTrue(SJERuntimeEnvironment.isWebOrEJBContainer());
        SJERuntimeEnvironment.enforceClientType(SJEClientTypeEnum.EJB);
        assertTrue(SJERuntimeEnvironment.isWebOrEJBContainer());
        // Ending on JAVA_CLIENT clears the J2EE flags that the earlier types set, leaving the
        // plain-JVM classification.
        SJERuntimeEnvironment.enforceClientType(SJEClientTypeEnum.JAVA_CLIENT);
        assertTrue(SJERuntimeEnvironment.isJavaClient());
        assertFalse(SJERuntimeEnvironment.isJ2EEContainer() || SJERuntimeEnvironment.isJ2EEClient());
    }

    @Test
    void aBoundUserTransactionMeansBeanManagedTransactions() throws Exception {
        // With nothing bound at java:comp/UserTransaction the answer is false.
        assertFalse(SJERuntimeEnvironment.isBMTTransaction());
        InitialContext ic = new InitialContext();
        ic.createSubcontext("java:comp");
        // The proxy implements UserTransaction and returns null from every method, since only the
        // binding's presence is checked.
        ic.bind("java:comp/UserTransaction", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {UserTransaction.class}, (proxy, method, args) -> null));
        assertTrue(SJERuntimeEnvironment.isBMTTransaction());
    }
}
