package com.nordaren.sje.security.authent;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Drives the login window on the display as a user would: waits for it, types, clicks. */
class LoginScreen {

    private static final ExecutorService WAITER = Executors.newSingleThreadExecutor();

    /** Runs the blocking caller in the background, as the application thread that waits for the dialog. */
    static <T> Future<T> inBackground(Callable<T> caller) {
        return WAITER.submit(caller);
    }

    /**
     * The login window that is showing now, other than the given one, once the login process has
     * filled it in: it sets the message last.
     */
    static LoginView showing(LoginView other) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof LoginView && frame != other && frame.isDisplayable() && frame.isShowing()
                        && !"Please sign on".equals(((LoginView) frame)._msg.getText())) {
                    return (LoginView) frame;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no login window showing");
    }

    static void onScreen(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /** Replaces the field's text by typing it key by key. */
    static void type(JTextField field, String text) throws Exception {
        onScreen(() -> {
            field.setText("");
            for (char c : text.toCharArray()) {
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
            }
        });
    }

    static void pressEnter(JTextField field) throws Exception {
        onScreen(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
    }

    static void click(java.awt.Component link) throws Exception {
        onScreen(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
    }

    /** Types user ID and password and confirms with Enter. */
    static void logIn(LoginView view, String userId, String password) throws Exception {
        type(view._uid, userId);
        type(view._curPwd, password);
        pressEnter(view._curPwd);
    }
}
