/*
 * Checks how TokenFactory.getLTPATokenBytes asks through the login window when the password is
 * missing. A refused password brings a new window, prefilled with the last input and the failure
 * message, until the token service accepts, which gives a token, or the user cancels, which makes
 * the call throw.
 */
package com.nordaren.sje.security.authent;

import static com.nordaren.sje.security.authent.LoginScreen.inBackground;
import static com.nordaren.sje.security.authent.LoginScreen.logIn;
import static com.nordaren.sje.security.authent.LoginScreen.onScreen;
import static com.nordaren.sje.security.authent.LoginScreen.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.nordaren.StandIns;

import java.util.Base64;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.StandInServers;

@ExtendWith(StandIns.class)
class TokenFactoryLoginGuiTest {

    @BeforeAll
    static void inDevelopment() throws Exception {
        TokenFactory.setEnvironment("DEVELOPMENT");
    }

    @Test
    void theDialogComesBackAfterAWrongPasswordUntilTheStsAcceptsOrTheUserCancels() throws Exception {
        // Null user ID and password send the call to the window; it blocks, so it runs in the
        // background.
        Future<byte[]> token = inBackground(() -> TokenFactory.getLTPATokenBytes(null, null));
        LoginView first = showing(null);
        logIn(first, "alice", "wrong");

        // Passing the previous window makes showing wait for the new one instead of returning the
        // old.
        LoginView again = showing(first);
        assertEquals("Login failed. Please enter Windows user ID and password.", again._msg.getText());
        assertEquals("alice", again.getUserId());
        assertEquals("wrong", again.getCurPwd());
        logIn(again, "alice", "alice-pwd");
        assertEquals("alice", StandInServers.tokenService().userOf(Base64.getEncoder().encodeToString(token.get(10, TimeUnit.SECONDS))));
        assertEquals("alice", System.getProperty("user.loggedInID"));

        // A given user ID with a null password still opens the window, prefilled with that ID.
        Future<byte[]> cancelled = inBackground(() -> TokenFactory.getLTPATokenBytes("bob", null));
        LoginView prompt = showing(again);
        assertEquals("bob", prompt.getUserId());
        logIn(prompt, "bob", "wrong");
        LoginView retry = showing(prompt);
        onScreen(retry._cancel::doClick);
        // Unlike LoginProcess, which returns null on Cancel, this call throws; the Future wraps
        // that in an ExecutionException whose cause carries the message.
        ExecutionException e = assertThrows(ExecutionException.class, () -> cancelled.get(10, TimeUnit.SECONDS));
        assertEquals("TokenFactory.getLTPATokenBytesGUI(userID, password), WARNING: login cancelled by user.", e.getCause().getMessage());
    }
}
