package com.nordaren.sje.security.authent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServers;

class TokenFactoryBasicAuthTest {

    @BeforeAll
    static void startServers() throws Exception {
        StandInServers.start();
        System.setProperty("starnet.config-bootstrap-provider-url", StandInServers.DIRECTORY_URL);
        TokenFactory.setEnvironment("DEVELOPMENT");
    }

    @AfterAll
    static void stopServers() {
        StandInServers.stop();
    }

    @Test
    void userIdAndPasswordGetATokenFromTheSts() throws Exception {
        byte[] token = TokenFactory.getLTPATokenBytes("alice", "alice-pwd");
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
