/*
 * Checks single sign-on with no login ID set: TokenFactory signs on as the process user through
 * the token service, caches the token, reports that user and the PRODUCTION environment, and gets
 * a new token once the service revokes the old one. Last it puts a server answering 503 on the
 * service's address and expects the request to fail.
 */
package com.nordaren.sje.security.authent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordaren.StandIns;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.StandInServers;
import standin.TokenService;

@ExtendWith(StandIns.class)
class TokenFactorySingleSignOnTest {

    /**
     * The process user, which WindowsLibrariesTest shows Advapi32DLL reports as the Windows user.
     */
    private static final String USER = new com.sun.security.auth.module.UnixSystem().getUsername();

    @Test
    void withoutLoginIdTheWindowsUserSignsOnAndTheCachedTokenIsRenewedOnceRevoked() throws Exception {
        TokenService sts = StandInServers.tokenService();
        // No token is held before the first request.
        assertFalse(TokenFactory.isValidToken());

        String token = TokenFactory.getLTPATokenBase64();
        assertEquals(USER, sts.userOf(token));
        assertEquals(USER, TokenFactory.getAuthenticatedUserID());
        assertEquals(USER, System.getProperty("user.loggedInID"));
        assertEquals("PRODUCTION", TokenFactory.getEnvironment());

        assertTrue(TokenFactory.isValidToken());
        // While valid, the held token is given again rather than a new one.
        assertEquals(token, TokenFactory.getLTPATokenBase64());

        sts.revokeAll();
        // Revoking at the service alone makes isValidToken false, so the held token is checked
        // against the service; the next call gets a fresh token for the same user.
        assertFalse(TokenFactory.isValidToken());
        String renewed = TokenFactory.getLTPATokenBase64();
        assertNotEquals(token, renewed);
        assertEquals(USER, sts.userOf(renewed));
        assertTrue(TokenFactory.isValidToken());

        // a sign-in server that answers other than 200 gives no token
        sts.stop();
        // The service is stopped first so this server can bind the same host and port; finally
        // frees the port again.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(StandInServers.HOST, StandInServers.TOKEN_SERVICE_PORT), 0);
        refusing.createContext("/", exchange -> { exchange.sendResponseHeaders(503, -1); exchange.close(); });
        refusing.start();
        try {
            assertThrows(Exception.class, TokenFactory::getLTPATokenBase64);
        } finally {
            refusing.stop(0);
        }
    }
}
