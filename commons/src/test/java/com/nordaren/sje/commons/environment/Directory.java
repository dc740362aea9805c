package com.nordaren.sje.commons.environment;

import com.nordaren.sje.commons.environment.config.SJEEnvConfigAdapterLDAP;
import com.nordaren.sje.commons.environment.config.SJEEnvironmentConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import standin.StandInServers;

/** The directory stand-in, and environment configurations written to it with the update user. */
public final class Directory {

    public static final String URL = StandInServers.DIRECTORY_URL;

    private Directory() {
    }

    public static void start() throws Exception {
        StandInServers.start();
        System.setProperty("starnet.config-bootstrap-provider-url", URL);
    }

    public static Properties props(String... pairs) {
        Properties p = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            p.setProperty(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    /** The connections this process holds open to the directory stand-in (Linux' socket tables). */
    public static long openConnections() throws IOException {
        String port = String.format(":%04X", StandInServers.DIRECTORY_PORT);
        long open = 0;
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
            open += Files.readAllLines(Path.of(table)).stream().map(line -> line.trim().split("\\s+"))
                    .filter(fields -> fields[2].endsWith(port) && "01".equals(fields[3])).count();
        }
        return open;
    }

    /** Gives the environment configurations the update user's credentials. */
    public static void grantUpdate() {
        SJEEnvironmentConfig.setAuthenticationProps(props(
                SJEEnvConfigAdapterLDAP.LDAP_UPDATE_USERID_PROP, StandInServers.UPDATE_USER,
                SJEEnvConfigAdapterLDAP.LDAP_UPDATE_PASSWD_PROP, StandInServers.UPDATE_PASSWORD), URL);
    }

    /** The configuration of an INTRANET environment, with update access. */
    public static SJEEnvironmentConfig config(String environment) {
        grantUpdate();
        return new SJEEnvironmentConfig("INTRANET", environment, URL);
    }
}
