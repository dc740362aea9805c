/*
 * Exercises SJEEnvironmentConfig against the directory server that Directory.start brings up. It
 * covers the full life cycle of one environment configuration, the permission and zone checks on
 * changes, and which provider URLs get an adapter. errorCode asserts that the failure is an
 * SJEEnvironmentRuntimeException and returns its code for comparison.
 */
package com.nordaren.sje.commons.environment.config;

import static com.nordaren.sje.commons.environment.Directory.props;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordaren.sje.commons.LogCapture;
import com.nordaren.sje.commons.environment.Directory;
import com.nordaren.sje.commons.environment.SJEEnvironmentRuntimeException;
import com.nordaren.sje.commons.exception.SJEComponentRuntimeException;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServers;

class SJEEnvironmentConfigTest {

    @BeforeAll
    static void startDirectory() throws Exception {
        Directory.start();
    }

    @AfterAll
    static void stopDirectory() {
        StandInServers.stop();
    }

    private static int errorCode(Runnable action) {
        return assertThrows(SJEEnvironmentRuntimeException.class, action::run).getErrorCode();
    }

    @Test
    void configurationIsCreatedReadUpdatedPurgedAndDeleted() throws Exception {
        // The constructor trims and upper-cases the padded lower-case name.
        SJEEnvironmentConfig config = Directory.config(" experimental ");
        // The count is taken before any configuration call so the end of the test can check that
        // no connection is left open.
        long connections = Directory.openConnections();
        assertEquals("EXPERIMENTAL", config.getEnvironmentName());
        Properties first = props("sic.jndi-provider-url", "127.0.0.1:2809", "db.password", "secret");
        config.createConfiguration(first);
        assertEquals(first, config.readConfiguration());
        // Creating a second time is refused with the exists code.
        assertEquals(SJEEnvironmentConfig.ERROR_ENVIRONMENT_CONFIG_EXISTS, errorCode(() -> config.createConfiguration(null)));

        try (LogCapture log = new LogCapture(SJEEnvironmentConfig.class)) {
            config.logConfig();
            // The configuration dump is the last line logged. Each entry is tab-indented on its
            // own line, and the db.password value is masked as ***.
            String dump = log.lines.get(log.lines.size() - 1);
            assertTrue(dump.contains("\t\tdb.password=***\n") && dump.contains("\t\tsic.jndi-provider-url=127.0.0.1:2809\n"), dump);
        }

        Properties second = props("starnet.environment-type", "DEVELOPMENT");
        config.updateConfiguration(second);
        assertEquals(second, config.readConfiguration());
        // Updating with null leaves an empty configuration instead of failing.
        config.updateConfiguration(null);
        assertEquals(new Properties(), config.readConfiguration());

        config.deleteConfiguration();
        // After the delete the entry is gone, so reading fails with the no-configuration code.
        assertEquals(SJEEnvironmentConfig.ERROR_NO_ENVIRONMENT_CONFIG_AVAILABLE, errorCode(config::readConfiguration));
        assertEquals(connections, Directory.openConnections());
    }

    @Test
    void updatesNeedUpdateCredentialsAndAKnownZone() {
        Directory.grantUpdate();
        // Update credentials are in place, so this failure comes from the zone and not from
        // permissions.
        SJEEnvironmentConfig unknownZone = new SJEEnvironmentConfig("WES_E_BIZ", "DEVELOPMENT", Directory.URL);
        assertEquals(SJEEnvironmentConfig.ERROR_UNKNOWN_SECURITY_ZONE, errorCode(() -> unknownZone.createConfiguration(null)));

        // With the credentials cleared, updates fail with ERROR_NO_PERMISSION while reads still
        // work.
        SJEEnvironmentConfig.setAuthenticationProps(null, Directory.URL);
        SJEEnvironmentConfig development = new SJEEnvironmentConfig("INTRANET", "DEVELOPMENT", Directory.URL);
        assertEquals(SJEEnvironmentConfig.ERROR_NO_PERMISSION, errorCode(() -> development.updateConfiguration(props("a", "b"))));
        assertEquals("DEVELOPMENT", development.readConfiguration().getProperty("starnet.environment-type"));
    }

    @Test
    void onlyLdapProvidersHaveAnAdapter() {
        SJEComponentRuntimeException e = assertThrows(SJEComponentRuntimeException.class,
                () -> new SJEEnvironmentConfig("INTRANET", "DEVELOPMENT", "corbaloc:iiop:127.0.0.1:2809"));
        assertEquals("No SJEEnvConfigAdapter implementation for provider-URL: corbaloc:iiop:127.0.0.1:2809", e.getMessage());
        // Without a provider URL the zone must be one that is known: LOCALDEV is accepted and
        // LOCALDEV_X is refused.
        assertThrows(SJEEnvironmentRuntimeException.class, () -> new SJEEnvironmentConfig("LOCALDEV_X", "DEVELOPMENT"));
        // the local development zone's default directory is the one on this machine
        SJEEnvironmentConfig localDev = new SJEEnvironmentConfig("LOCALDEV", "DEVELOPMENT");
        assertEquals(SJEEnvironmentConfig.ERROR_NO_ENVIRONMENT_CONFIG_AVAILABLE, errorCode(localDev::readConfiguration));
    }
}
