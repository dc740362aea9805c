/*
 * Checks how the component exceptions fill a message pattern with their parameters, and how an
 * error code is taken over from a cause. It also checks what the logError helpers write to slf4j
 * and to log4j. Both logger fields name the same log4j logger, one directly and one through slf4j,
 * so a single LogCapture sees every line.
 */
package com.nordaren.sje.commons.exception;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nordaren.sje.commons.LogCapture;
import com.nordaren.sje.commons.environment.SJEEnvironmentRuntimeException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class SJEExceptionLoggingTest {

    private final org.apache.log4j.Logger log4j = org.apache.log4j.Logger.getLogger(SJEExceptionLoggingTest.class);
    private final org.slf4j.Logger slf4j = LoggerFactory.getLogger(SJEExceptionLoggingTest.class);

    private static SJEComponentException orderFailed() {
        SJEComponentException e = new SJEComponentException("Order {0} failed", "order.failed", 42);
        e.setErrorCode(17);
        return e;
    }

    @Test
    void messagesCodesKeysAndParameters() {
        SJEComponentException e = orderFailed();
        assertEquals("Order 42 failed", e.getMessage());
        assertEquals("order.failed", e.getUserMessageKey());
        assertArrayEquals(new Object[] {42}, e.getUserMessageParams());
        // With null parameters the pattern is returned unfilled.
        assertEquals("Order {0} of {1}", new SJEComponentException("Order {0} of {1}", "k", (Object[]) null).getMessage());

        // The checked exception takes the error code 17 from its cause, while the runtime one does
        // not and reports -1.
        assertEquals(17, new SJEComponentException("outer", new SJEComponentException("inner", 17)).getErrorCode());
        assertEquals(-1, new SJEComponentRuntimeException("outer", new SJEComponentRuntimeException("inner", 17)).getErrorCode());
        // The arguments are the pattern, error code 3, the key and the value that fills {0}.
        SJEEnvironmentRuntimeException env = new SJEEnvironmentRuntimeException("Env {0} missing", 3, "env.missing", "X");
        assertEquals("Env X missing", env.getMessage());
        assertEquals(3, env.getErrorCode());
    }

    @Test
    void rollUpTextGoesToSlf4jWithoutTraceAndToLog4jWithIt() {
        try (LogCapture log = new LogCapture(SJEExceptionLoggingTest.class)) {
            SJEComponentException.logError(orderFailed(), slf4j);
            SJEComponentException.logError(orderFailed(), log4j);
            SJEComponentRuntimeException.logError(new SJEComponentRuntimeException("plain {0}", 5, "k", "p"), slf4j);
            SJEExceptionLoggingUtil.log(orderFailed(), slf4j, "custom {} text", "filled");
            // The roll-up text appends (EC=..), (UMK=..) and (params={..}). The slf4j call logs it
            // without the throwable and the log4j call with it, which is why only the second line
            // has [trace]. The runtime exception's line holds only its filled message, and
            // SJEExceptionLoggingUtil.log writes the given slf4j pattern instead.
            assertEquals(Arrays.asList(
                    "ERROR Order 42 failed (EC=17) (UMK=order.failed) (params={42})",
                    "ERROR Order 42 failed (EC=17) (UMK=order.failed) (params={42}) [trace]",
                    "ERROR plain p",
                    "ERROR custom filled text"), log.lines);
        }
    }

    @Test
    void eachLevelIsLoggedAndUnknownLevelsAreDropped() {
        try (LogCapture log = new LogCapture(SJEExceptionLoggingTest.class)) {
            // These lines carry no EC part, and the null parameter prints as null.
            SJEComponentException e = new SJEComponentException("m", "k", new Object[] {1, null});
            SJEComponentException.logError(e, log4j, SJEComponentException.LOG_LEVEL_DEBUG);
            SJEComponentException.logError(e, log4j, SJEComponentException.LOG_LEVEL_FATAL);
            SJEComponentException.logError(e, slf4j, SJEComponentException.LOG_LEVEL_INFO);
            SJEComponentException.logError(e, slf4j, SJEComponentException.LOG_LEVEL_WARN);
            // slf4j has no FATAL level, so this request comes out as ERROR.
            SJEComponentException.logError(e, slf4j, SJEComponentException.LOG_LEVEL_FATAL);
            // Level 0 writes nothing: the expected list has no line for it.
            SJEComponentException.logError(e, slf4j, 0);
            // The custom text is logged as given, and its {} is left unfilled.
            SJEComponentRuntimeException.logError(new SJEComponentRuntimeException("r"), slf4j, "custom {}", SJEComponentRuntimeException.LOG_LEVEL_ERROR);
            assertEquals(Arrays.asList(
                    "DEBUG m (UMK=k) (params={1, null}) [trace]",
                    "FATAL m (UMK=k) (params={1, null}) [trace]",
                    "INFO m (UMK=k) (params={1, null}) [trace]",
                    "WARN m (UMK=k) (params={1, null}) [trace]",
                    "ERROR m (UMK=k) (params={1, null}) [trace]",
                    "ERROR custom {} [trace]"), log.lines);
        }
    }
}
