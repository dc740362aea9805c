package com.nordaren.sje.commons.exception;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

public class SJEExceptionLoggingUtil {

	/**
	 * This log4j logger is the fallback when a caller passes a null log4j logger.
	 */
	private static Logger sLogger = Logger.getLogger(SJEExceptionLoggingUtil.class);

	/**
	 * This slf4j logger is the fallback when a caller passes a null slf4j logger.
	 */
	private static final org.slf4j.Logger log = LoggerFactory.getLogger(SJEExceptionLoggingUtil.class);

	/**
	 * Logs given throwable using the {@link Logger#error(Object, Throwable)} method using aLogMessage string
	 * or automatically generated log message (if aLogMessage is null) and log exception
	 * as log message parameter.
	 * @param aThrowable throwable object to log
	 * @param aLogger logger to use for logging (optional; if null uses package's logger)
	 * @param aLogMessage custom log message to use (optional; if null is automatically generated)
	 */
	public static void log(@NotNull Throwable aThrowable, @Nullable Logger aLogger,
	                       @Nullable String aLogMessage) {
		// The throwable is passed along with the text, so log4j writes its stack trace.
		Logger logger = (aLogger != null) ? aLogger : sLogger;
        logger.error(getLogMessage(aThrowable, aLogMessage), aThrowable);
	}

	/**
	 * Logs at error level either the generated log message of the throwable (if msg is null)
	 * or the given message with its parameters.
	 * @param throwable throwable object to log
	 * @param s4jlog logger to use for logging (optional; if null uses package's logger)
	 * @param msg custom log message (optional)
	 * @param params parameters of the custom log message
	 */
	public static void log(@NotNull Throwable throwable, @Nullable org.slf4j.Logger s4jlog,
	                       @Nullable String msg, Object... params) {
		org.slf4j.Logger logger = (s4jlog != null) ? s4jlog : log;

		if (msg == null) {
			// msg is null here, so getLogMessage builds the roll-up text. Only that text reaches
			// slf4j; the throwable is not passed, so no stack trace is written.
			logger.error(getLogMessage(throwable, msg));
		}
		else {
			// msg is an slf4j pattern whose "{}" markers are filled from params. A Throwable as
			// the last param is logged as the exception.
			logger.error(msg, params);
		}

	}

	/**
	 * Logs given throwable using one of Logger logging methods (according aLogLevel parameter)
	 * ({@link Logger#debug(Object, Throwable)}, {@link Logger#info(Object, Throwable)} ...
	 * using aLogMessage string or automatically generated log message (if aLogMessage is null) and log exception
	 * as log message parameter.
	 * @param aThrowable throwable object to log
	 * @param aLogger logger to use for logging (optional; if null uses package's logger)
	 * @param aLogMessage custom log message to use (optional; if null is automatically generated)
	 * @param aLogLevel level of logging (one from {@link SJEComponentException#LOG_LEVEL_DEBUG} -
	 *        {@link SJEComponentException#LOG_LEVEL_FATAL}; other values are not logged)
	 */
	@SuppressWarnings({"DuplicateCaseValues"})
	public static void log(@NotNull Throwable aThrowable,
	                       @Nullable Logger aLogger,
	                       @Nullable String aLogMessage,
	                       int aLogLevel) {

		String logMsg = getLogMessage(aThrowable, aLogMessage);
		Logger logger = (aLogger != null) ? aLogger : sLogger;

		// The cases are log4j Priority ints, from 10000 for debug to 50000 for fatal. Both
		// exception classes define their constants from the same Priority values, so either
		// class's constants match. There is no default branch: an unknown value is silently
		// dropped.
		switch (aLogLevel) {
			case SJEComponentRuntimeException.LOG_LEVEL_DEBUG:
				logger.debug(logMsg, aThrowable);
				break;
			case SJEComponentRuntimeException.LOG_LEVEL_INFO:
				logger.info(logMsg, aThrowable);
				break;
			case SJEComponentRuntimeException.LOG_LEVEL_WARN:
				logger.warn(logMsg, aThrowable);
				break;
			case SJEComponentRuntimeException.LOG_LEVEL_ERROR:
				logger.error(logMsg, aThrowable);
				break;
			case SJEComponentRuntimeException.LOG_LEVEL_FATAL:
				logger.fatal(logMsg, aThrowable);
				break;
		}
	}

	/**
	 * Logs given throwable using the slf4j logging method matching aLogLevel; fatal level is logged as error.
	 * @param aThrowable throwable object to log
	 * @param aLogger logger to use for logging (optional; if null uses package's logger)
	 * @param aLogMessage custom log message to use (optional; if null is automatically generated)
	 * @param aLogLevel level of logging
	 */
	public static void log(@NotNull Throwable aThrowable, @Nullable org.slf4j.Logger aLogger,
	                       @Nullable String aLogMessage, int aLogLevel) {

		String logMsg = getLogMessage(aThrowable, aLogMessage);
		org.slf4j.Logger logger = (aLogger != null) ? aLogger : log;

		switch (aLogLevel) {
			case SJEComponentRuntimeException.LOG_LEVEL_DEBUG:
				logger.debug(logMsg, aThrowable);
				break;
			case SJEComponentRuntimeException.LOG_LEVEL_INFO:
				logger.info(logMsg, aThrowable);
				break;
			case SJEComponentRuntimeException.LOG_LEVEL_WARN:
				logger.warn(logMsg, aThrowable);
				break;
			case SJEComponentRuntimeException.LOG_LEVEL_ERROR:
				logger.error(logMsg, aThrowable);
				break;
			// slf4j has no fatal level, so fatal is written as error.
			case SJEComponentRuntimeException.LOG_LEVEL_FATAL:
				logger.error(logMsg, aThrowable);
				break;
		}
	}


	/**
	 * Generates log message out of throwable object, using throwable message and error code,
	 * user message key and user message parameters if it is SJEComponentException object.
	 * @param aThrowable throwable object for which log message is generated
	 * @param aLogMessage prepared custom log message (optional)
	 * @return log message generated out of throwable object.
	 */
	private static String getLogMessage(@NotNull Throwable aThrowable,
	                                    @Nullable String aLogMessage) {
		// if no user (given, custom) roll-up message => generate one from throwable
		if (aLogMessage == null) {
			// build roll-up log message
			StringBuilder logMsgBuf = new StringBuilder(String.valueOf(aThrowable.getMessage()));
			// A null message becomes the text "null". Only SJEComponentException gets extra parts;
			// any other throwable yields its message alone. For example: "Order 42 failed (EC=17)
			// (UMK=order.failed) (params={42, null})".
			if (aThrowable instanceof SJEComponentException) {
				SJEComponentException sjex = (SJEComponentException)aThrowable;
				// append error code, if exists
				if (sjex.getErrorCode()!=SJEComponentException.ERROR_CODE_UNDEFINED) {
					// getErrorCode can return a code found in the cause chain, so EC may show a
					// nested exception's code.
					logMsgBuf.append(" (EC=").append(sjex.getErrorCode()).append(")");
				}
				// append user message key, if exists
				if (sjex.getUserMessageKey()!=null) {
					logMsgBuf.append(" (UMK=").append(sjex.getUserMessageKey()).append(")");
				}
				// append user message parameters, if exists
				if (sjex.getUserMessageParams()!=null) {
					Object[] params = sjex.getUserMessageParams();
					logMsgBuf.append(" (params={");
					boolean comma = false;
					for (int i=0; i<params.length ; i++) {
						// The separator goes before every element except the first. An empty array
						// gives " (params={})".
						if (comma) {
							logMsgBuf.append(", ");
						}
						else {
							comma = true;
						}
						logMsgBuf.append(String.valueOf(params[i]));
					}
					logMsgBuf.append("})");
				}
			}
			return logMsgBuf.toString();
		}
		else {
			return aLogMessage;
		}
	}
}
