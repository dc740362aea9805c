/*
 * Drives SJEStarnetEnvironment.initForUnitTest through its sources of settings. These are a
 * sje-application.properties file in the working directory, plain and jnlp-prefixed system
 * properties, "key=value" arguments, and environment configurations read from the directory
 * server. Each test restores the system properties it changes in finally, because every test in
 * the JVM shares them and init reads them. The class-wide login properties give getUserId a user
 * in the Java-client case.
 */
package com.nordaren.sje.commons.environment;

import static com.nordaren.sje.commons.environment.Directory.props;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordaren.sje.commons.environment.config.SJEEnvironmentConfig;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServers;

class SJEStarnetEnvironmentTest {

    @BeforeAll
    static void startServers() throws Exception {
        Directory.start();
        // The last test expects this login id back from getUserId.
        System.setProperty("user.loginID", "alice");
        System.setProperty("user.loginPwd", "alice-pwd");
    }

    @AfterAll
    static void stopServers() {
        StandInServers.stop();
    }

    /**
     * Builds properties that select an INTRANET environment by name from the directory, with more
     * holding extra key/value pairs. The zone is given in lower case, so init must upper-case it;
     * the directory test reads it back as "INTRANET".
     */
    private static Properties intranet(String environment, String... more) {
        Properties p = props(more);
        p.setProperty("starnet.environment-name", environment);
        p.setProperty("starnet.security-zone", "intranet");
        p.setProperty("starnet.config-bootstrap-provider-url", Directory.URL);
        return p;
    }

    @Test
    void localDevComesFromFileSystemPropertiesAndArgumentsArgumentsWinning() throws Exception {
        File appFile = new File("sje-application.properties");
        try (FileWriter w = new FileWriter(appFile)) {
            // The id " abcd " is padded on purpose, and the assertion expects "ABC": it is
            // trimmed, upper-cased and cut to three characters.
            w.write("application.id= abcd \napp.title=From file\n");
        }
        System.setProperty("cd.provider-url", "ldap://sys.example/");
        System.setProperty("sic.jndi-provider-url", "syshost:2809");
        try {
            // No environment name is given, so this is the local development case. The argument
            // arghost:2811 overrides the system property's syshost:2809 and is qualified to
            // corbaloc:iiop:arghost:2811/NameServiceServerRoot, and " custom = 1" shows that
            // spaces around '=' are dropped.
            SJEStarnetEnvironment.initForUnitTest(new String[] {"sic.jndi-provider-url=arghost:2811", "custom = 1"}, new Properties(), new Properties());
        } finally {
            System.clearProperty("cd.provider-url");
            System.clearProperty("sic.jndi-provider-url");
            appFile.delete();
        }
        assertTrue(SJEStarnetEnvironment.isLocalDevEnvironment());
        assertTrue(SJEStarnetEnvironment.isDevelopmentEnvironmentType());
        assertSame(SJESecurityZoneEnum.INTRANET, SJEStarnetEnvironment.getSecurityZone());
        // cd.provider-url was cleared before this check yet still answers, so init copied the
        // system properties.
        assertEquals("ldap://sys.example/", SJEStarnetEnvironment.getEnvironmentProperty("cd.provider-url"));
        assertEquals("corbaloc:iiop:arghost:2811/NameServiceServerRoot", SJEStarnetEnvironment.getJndiProviderURL());
        assertEquals("ABC", SJEStarnetEnvironment.getApplicationId());
        assertEquals("1", SJEStarnetEnvironment.getApplicationProperty("custom"));
        assertEquals("From file", SJEStarnetEnvironment.getApplicationProperty("app.title"));
        // With true the prefix and its separating dot are stripped, giving "one"; with false the
        // keys stay whole, for example "app.group.one".
        assertEquals(props("one", "1", "two", "2"), SJEStarnetEnvironment.getEnvironmentPropertyGroup("app.group", true));
        assertEquals(props("app.group.one", "1", "app.group.two", "2"), SJEStarnetEnvironment.getEnvironmentPropertyGroup("app.group.", false));
        assertEquals(props("title", "From file"), SJEStarnetEnvironment.getApplicationPropertyGroup("app.", true));
    }

    @Test
    void jnlpSystemPropertiesCountWhenNoPlainOnesAreSet() throws Exception {
        // Only the jnlp-prefixed JNDI URL is set and the plain bootstrap URL is cleared, so the
        // jnlp value is picked up; the bootstrap URL is put back for the other tests.
        System.clearProperty("starnet.config-bootstrap-provider-url");
        System.setProperty("jnlp.sic.jndi-provider-url", "jnlphost:2809");
        try {
            SJEStarnetEnvironment.initForUnitTest("app", new Properties(), new Properties());
        } finally {
            System.clearProperty("jnlp.sic.jndi-provider-url");
            System.setProperty("starnet.config-bootstrap-provider-url", Directory.URL);
        }
        assertEquals("corbaloc:iiop:jnlphost:2809/NameServiceServerRoot", SJEStarnetEnvironment.getJndiProviderURL());
        // The id "app" passed to init is upper-cased.
        assertEquals("APP", SJEStarnetEnvironment.getApplicationId());
    }

    @Test
    void anApplicationIdIsRequired() {
        SJEEnvironmentRuntimeException e = assertThrows(SJEEnvironmentRuntimeException.class,
                () -> SJEStarnetEnvironment.initForUnitTest(new String[0], new Properties(), new Properties()));
        assertEquals("Must specify the application-id either in method init(applId) or in file: sje-application.properties using property: application.id", e.getMessage());
    }

    @Test
    void developmentIsReadFromTheDirectory() throws Exception {
        SJEStarnetEnvironment.initForUnitTest("xyz", intranet("development", "app.group.one", "1"), new Properties());
        assertEquals("DEVELOPMENT", SJEStarnetEnvironment.getEnvironmentName());
        assertSame(SJEEnvironmentTypeEnum.DEVELOPMENT, SJEStarnetEnvironment.getEnvironmentType());
        assertEquals("corbaloc:iiop:127.0.0.1:2809/NameServiceServerRoot", SJEStarnetEnvironment.getJndiProviderURL());
        // GSR shares the JNDI address, while GSA has its own port 2810; the client auth URL keeps
        // only protocol, host and port.
        assertEquals("corbaloc:iiop:127.0.0.1:2809/NameServiceServerRoot", SJEStarnetEnvironment.getGSRProviderURL());
        assertEquals("corbaloc:iiop:127.0.0.1:2810/NameServiceServerRoot", SJEStarnetEnvironment.getGSAProviderURL());
        assertEquals("corbaloc:iiop:127.0.0.1:2809", SJEStarnetEnvironment.getJavaClientAuthURL());
        assertEquals("http://127.0.0.1:3880/password-change", SJEStarnetEnvironment.getEnvironmentProperty("starnet.password-change-url"));
        assertEquals("INTRANET", SJEStarnetEnvironment.getEnvironmentProperty("starnet.security-zone"));
        // app.group.one was passed in but is gone after init, so the directory configuration
        // replaces the given properties.
        assertNull(SJEStarnetEnvironment.getEnvironmentProperty("app.group.one"));
    }

    @Test
    void suppressedLookupKeepsTheGivenPropertiesAndTheirCell() throws Exception {
        // The suppress flag keeps the given properties instead of reading the directory, even with
        // an empty value. Cell CELL1 then supplies a cell-root URL, which becomes a corbaname URL
        // for the cluster named after the application id "xyz".
        SJEStarnetEnvironment.initForUnitTest("xyz", intranet("DEVELOPMENT",
                "starnet.environment-type", "DEVELOPMENT", "starnet.suppress-jndi-config-lookup", "",
                "sic.jndi-provider-url", "devhost:2809", "cell", "CELL1",
                "cell.CELL1.sic.jndi-provider-url", "cellhost:2809/NameServiceCellRoot"), new Properties());
        assertEquals("corbaname:iiop:cellhost:2809/NameServiceCellRoot#clusters/XYZAppCluster", SJEStarnetEnvironment.getJndiProviderURL());
        // The cell lookup ignores case and returns the configured value as it is; an unknown cell
        // falls back to the default URL.
        assertEquals("cellhost:2809/NameServiceCellRoot", SJEStarnetEnvironment.getJndiProviderURL("cell1"));
        assertEquals(SJEStarnetEnvironment.getJndiProviderURL(), SJEStarnetEnvironment.getJndiProviderURL("other"));
        assertEquals("corbaname:iiop:cellhost:2809/NameServiceCellRoot#clusters/SJEAppCluster", SJEStarnetEnvironment.getGSRProviderURL());
        // No GSA address is configured here, so the result is null.
        assertNull(SJEStarnetEnvironment.getGSAProviderURL());
        assertEquals("corbaloc:iiop:cellhost:2809", SJEStarnetEnvironment.getJavaClientAuthURL());
    }

    @Test
    void invalidZoneAndTypeAreRefused() {
        SJEEnvironmentRuntimeException zone = assertThrows(SJEEnvironmentRuntimeException.class,
                () -> SJEStarnetEnvironment.initForUnitTest("xyz", props("starnet.environment-name", "DEVELOPMENT", "starnet.security-zone", "extranet"), new Properties()));
        assertEquals("Invalid security zone specified: 'EXTRANET'", zone.getMessage());

        SJEEnvironmentConfig training = Directory.config("TRAINING");
        // This configuration names a type that is not a known environment type. It is deleted in
        // finally so later runs can create it again.
        training.createConfiguration(props("starnet.environment-type", "staging", "sic.jndi-provider-url", "127.0.0.1:2809"));
        try {
            SJEEnvironmentRuntimeException type = assertThrows(SJEEnvironmentRuntimeException.class,
                    () -> SJEStarnetEnvironment.initForUnitTest("xyz", intranet("TRAINING"), new Properties()));
            assertEquals("Invalid environment type specified: 'STAGING'", type.getMessage());
        } finally {
            training.deleteConfiguration();
        }
    }

    @Test
    void userIdOfAJavaClientIsTheUserTokenFactoryAuthenticated() throws Exception {
        assertEquals("alice", SJEStarnetEnvironment.getUserId());
    }
}
