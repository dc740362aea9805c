/*
 * Checks that an LTPA token for the logged-in user reaches the server in the SAS context, and that
 * a refused token is renewed once. StandIns runs the directory and token service, and the
 * @BeforeAll sets the login and installs the refusal rule before any call. SasServer.REQUESTS
 * counts every request the server receives during the test.
 */
package com.nordaren.orb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.nordaren.StandIns;
import com.nordaren.sje.orb.portableri.SJEORBInitializer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.omg.CORBA.NO_PERMISSION;

import standin.EchoOrbs;
import standin.SasServer;
import standin.StandInServers;

@ExtendWith(StandIns.class)
class LTPATokenTest {

    /**
     * Read by the refusal rule on each request; setting it makes the server refuse every token.
     */
    private static volatile boolean denyAll;

    @BeforeAll
    static void loginAsAliceAndRefuseUnknownTokens() throws Exception {
        System.setProperty("user.loginID", "alice");
        System.setProperty("user.loginPwd", "alice-pwd");
        // A token is refused when denyAll is set, or when the token service no longer knows its
        // user.
        SasServer.refuse = token -> denyAll || StandInServers.tokenService().userOf(token) == null;
    }

    @Test
    void tokenTravelsAsSasContextAndOneRetryFollowsARevokedToken() throws Exception {
        try (EchoOrbs orbs = new EchoOrbs(new Class<?>[] {SasServer.class}, new Class<?>[] {SJEORBInitializer.class}, () -> SasServer.receivedToken)) {
            String first = orbs.call();
            assertEquals("alice", StandInServers.tokenService().userOf(first));
            assertEquals(1, SasServer.REQUESTS.get());

            // Revoking makes the first token unknown. The next call is refused, a new token is
            // fetched and the retry succeeds, adding two requests for 3 in total.
            StandInServers.tokenService().revokeAll();
            String renewed = orbs.call();
            assertNotEquals(first, renewed);
            assertEquals("alice", StandInServers.tokenService().userOf(renewed));
            assertEquals(3, SasServer.REQUESTS.get());

            denyAll = true;
            // With every token refused, NO_PERMISSION reaches the caller after a single request, 4
            // in total, with no further attempt.
            assertThrows(NO_PERMISSION.class, orbs::call);
            assertEquals(4, SasServer.REQUESTS.get());
        }
    }
}
