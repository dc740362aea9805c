/*
 * Checks the login window that LoginProcess.getLoginCredentialsFromGUI opens. Each test starts
 * that blocking call on the LoginScreen background thread, finds the window with showing(null),
 * drives it on the event thread, and then reads the Future for the outcome. Typed credentials come
 * back as Properties; Cancel, closing the window, and cancelling after the password-change link
 * all give null.
 */
package com.nordaren.sje.security.authent;

import static com.nordaren.sje.security.authent.LoginScreen.click;
import static com.nordaren.sje.security.authent.LoginScreen.inBackground;
import static com.nordaren.sje.security.authent.LoginScreen.logIn;
import static com.nordaren.sje.security.authent.LoginScreen.onScreen;
import static com.nordaren.sje.security.authent.LoginScreen.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class LoginViewTest {

    /**
     * One LoginProcess serves each test; its environment name comes back in the window title
     * checked below.
     */
    private final LoginProcess process = new LoginProcess("DEVELOPMENT", "http://127.0.0.1:3880/password-change");

    @Test
    void typedCredentialsAreCollectedAndEmptyFieldsRefused() throws Exception {
        // The call blocks until the window is answered, so it must run off this thread, and its
        // Future stays not done while input is refused.
        Future<Properties> result = inBackground(() -> process.getLoginCredentialsFromGUI("dora"));
        LoginView view = showing(null);
        assertEquals("Acme Application Login  - DEVELOPMENT", view.getTitle());
        assertEquals("dora", view.getUserId());
        // Logon starts disabled even though the user ID is prefilled from the argument.
        assertFalse(view._logon.isEnabled());

        // A refused attempt leaves the window open and only sets the message; a password of one
        // blank counts as empty.
        logIn(view, "", "secret");
        assertEquals("UserId must not be empty", view._msg.getText());
        logIn(view, "dora", " ");
        assertEquals("Password must not be empty", view._msg.getText());
        assertFalse(result.isDone());

        // Accepted input ends the call: the credentials come back under user.loginID and
        // user.loginPwd, and the window is disposed.
        logIn(view, "dora", "secret");
        Properties credentials = result.get(10, TimeUnit.SECONDS);
        assertEquals("dora", credentials.getProperty("user.loginID"));
        assertEquals("secret", credentials.getProperty("user.loginPwd"));
        assertFalse(view.isDisplayable());
    }

    @Test
    void cancelAndClosingTheWindowGiveNothing() throws Exception {
        // Cancel makes the background call return null rather than throw.
        Future<Properties> cancelled = inBackground(() -> process.getLoginCredentialsFromGUI(null));
        onScreen(showing(null)._cancel::doClick);
        assertNull(cancelled.get(10, TimeUnit.SECONDS));

        Future<Properties> closed = inBackground(() -> process.getLoginCredentialsFromGUI(null));
        LoginView view = showing(null);
        // With a null user ID the window is prefilled with the user.name system property.
        assertEquals(System.getProperty("user.name"), view.getUserId());
        onScreen(() -> view.dispatchEvent(new WindowEvent(view, WindowEvent.WINDOW_CLOSING)));
        assertNull(closed.get(10, TimeUnit.SECONDS));
    }

    @Test
    void changePasswordTogglesTheExpiredPasswordPanelWhoseLinkFailsHere() throws Exception {
        Future<Properties> result = inBackground(() -> process.getLoginCredentialsFromGUI("dora"));
        LoginView view = showing(null);
        // Change password sits in the same panel as Logon.
        assertSame(view._logon.getParent(), view._pwdChange.getParent());

        // Each click toggles the expired-password panel, so two clicks leave it detached with the
        // window at 390 by 210; a third adds it to the logon panel and grows the window by 100 to
        // 310.
        onScreen(view._pwdChange::doClick);
        onScreen(view._pwdChange::doClick);
        assertNull(view._advancedPnl.getParent());
        assertEquals(new Dimension(390, 210), view.getSize());
        onScreen(view._pwdChange::doClick);
        assertSame(view._logonPnl, view._advancedPnl.getParent());
        assertEquals(new Dimension(390, 310), view.getSize());

        // Clicking the link reports that the dialog is unavailable, clears the typed current
        // password and disables Change password, while the panel stays showing.
        LoginScreen.type(view._curPwd, "old");
        click(view._pwdChangeLabel);
        assertEquals("Password change dialog unavailable. Please call the Helpdesk.", view._msg.getText());
        assertEquals("", view.getCurPwd());
        assertFalse(view._pwdChange.isEnabled());
        assertTrue(view._advancedPnl.isShowing());

        onScreen(view._cancel::doClick);
        assertNull(result.get(10, TimeUnit.SECONDS));
    }
}
