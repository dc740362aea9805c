/*
 * Starts the stand-ins for the servers the libraries talk to, on 127.0.0.1: the bootstrap LDAP
 * directory (UnboundID's in-memory directory server on port 3890, base dc=example, schema checking
 * off, seeded from directory.ldif) and the STS/SPNEGO sign-in service (TokenService, port 3880).
 * main keeps them running until the process is stopped; tests call start() and stop().
 */
package standin;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;
import java.util.Map;

public final class StandInServers {

    public static final String HOST = "127.0.0.1";
    public static final int DIRECTORY_PORT = 3890;
    public static final int TOKEN_SERVICE_PORT = 3880;
    public static final String DIRECTORY_URL = "ldap://" + HOST + ":" + DIRECTORY_PORT + "/";

    /** The users of the STS stand-in, with their passwords. */
    public static final Map<String, String> USERS = Map.of("alice", "alice-pwd", "bob", "bob-pwd");

    /** The directory's update user, for starnet-environment-config-ldap.update-userid/-passwd. */
    public static final String UPDATE_USER = "cn=config-admin,ou=AdminGroups,dc=example";
    public static final String UPDATE_PASSWORD = "config-admin-pwd";

    private static InMemoryDirectoryServer directory;
    private static TokenService tokenService;

    private StandInServers() {
    }

    public static synchronized void start() throws Exception {
        if (directory != null) {
            return;
        }
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example");
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName(HOST), DIRECTORY_PORT, null));
        // the read-only users that CDHelper and SJEEnvConfigAdapterLDAP bind as, and the update user
        config.addAdditionalBindCredentials("cn=ldap-reader,ou=AdminGroups,l=CDMaint,dc=corp,dc=example", "CHANGE_ME");
        config.addAdditionalBindCredentials("cn=config-reader,ou=AdminGroups,dc=example", "<readonly-password>");
        config.addAdditionalBindCredentials(UPDATE_USER, UPDATE_PASSWORD);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        try (LDIFReader ldif = new LDIFReader(StandInServers.class.getResourceAsStream("directory.ldif"))) {
            server.importFromLDIF(true, ldif);
        }
        server.startListening();
        tokenService = new TokenService(TOKEN_SERVICE_PORT, USERS);
        directory = server;
    }

    public static synchronized void stop() {
        if (directory != null) {
            directory.shutDown(true);
            tokenService.stop();
            directory = null;
            tokenService = null;
        }
    }

    public static TokenService tokenService() {
        return tokenService;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Directory stand-in: " + DIRECTORY_URL + " (base dc=example)");
        System.out.println("STS stand-in:       http://" + HOST + ":" + TOKEN_SERVICE_PORT + "/sts and /spnego, users " + USERS.keySet());
        System.out.println("Running until stopped.");
        Thread.currentThread().join();
    }
}
