/*
 * Checks that TokenFactory, given a user ID and password, gets an LTPA token from the token
 * service started by the StandIns extension, as bytes or as Base64, and turns a refused password
 * into a SecurityException.
 */
package com.nordaren.sje.security.authent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.nordaren.StandIns;

import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.StandInServers;

@ExtendWith(StandIns.class)
class TokenFactoryBasicAuthTest {

    @BeforeAll
    static void inDevelopment() throws Exception {
        // The environment is fixed once for the class, before any token is requested.
        TokenFactory.setEnvironment("DEVELOPMENT");
    }

    @Test
    void userIdAndPasswordGetATokenFromTheSts() throws Exception {
        byte[] token = TokenFactory.getLTPATokenBytes("alice", "alice-pwd");
        // The bytes are the token itself: Base64-encoding them gives the key the token service
        // knows, and the signed-on ID is published as the user.loggedInID system property.
        assertEquals("alice", StandInServers.tokenService().userOf(Base64.getEncoder().encodeToString(token)));
        assertEquals("alice", System.getProperty("user.loggedInID"));

        String text = TokenFactory.getLTPATokenBase64("bob", "bob-pwd");
        assertEquals("bob", StandInServers.tokenService().userOf(text));
    }

    @Test
    void wrongPasswordIsASecurityException() {
        SecurityException e = assertThrows(SecurityException.class, () -> TokenFactory.getLTPATokenBytes("alice", "wrong"));
        assertEquals("Login failed. Please enter Windows user ID and password.", e.getMessage());
    }
}
