/*
 * Records each event logged to one log4j logger as a "LEVEL message" string, adding " [trace]"
 * when a throwable came with it. Tests open it in try-with-resources around the logging code and
 * then assert on lines.
 */
package com.nordaren.sje.commons;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Collects "LEVEL message" lines logged to one log4j logger (slf4j reaches it through reload4j).
 */
public class LogCapture extends AppenderSkeleton implements AutoCloseable {

    public final List<String> lines = new ArrayList<>();
    private final Logger logger;

    public LogCapture(Class<?> loggerClass) {
        this(Logger.getLogger(loggerClass));
    }

    public LogCapture(Logger logger) {
        this.logger = logger;
        // ALL lets even DEBUG events reach this appender, whatever level is configured.
        logger.setLevel(Level.ALL);
        logger.addAppender(this);
    }

    @Override
    protected void append(LoggingEvent event) {
        lines.add(event.getLevel() + " " + event.getRenderedMessage()
                + (event.getThrowableInformation() != null ? " [trace]" : ""));
    }

    @Override
    public void close() {
        logger.removeAppender(this);
        // A null level makes the logger inherit its parent's level again.
        logger.setLevel(null);
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }
}
