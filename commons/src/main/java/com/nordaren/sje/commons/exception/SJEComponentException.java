package com.nordaren.sje.commons.exception;

import java.text.MessageFormat;

import org.apache.commons.lang.exception.NestableDelegate;
import org.apache.commons.lang.exception.NestableException;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <code>SJEComponentException</code> is a base class for all SJE component exceptions.
 * <b>Note:</b><br>
 * <br>This class extends org.apache.commons.lang.exception.NestableException, therefore inner (nested)
 * exceptions can be used.<br>
 * <br>The following constructors can be used:<br>
 * <br>Without message parameters:
 * <ol>
 *   <li><code>SJEComponentException(String aErrMsg)</code>:</br>Exception with standard error message without parameters</li>
 *   <li><code>SJEComponentException(Throwable aCause)</code>:</br>Exception with inner exception without any error message</li>
 *   <li><code>SJEComponentException(String aErrMsg, Throwable aCause)</code>:</br>Exception with inner exception and custom
 *       error message</li>
 *   <li><code>SJEComponentException(String aErrMsg, int aErrorCode)</code>:</br>Exception with standard error message and
 *       custom error code</li>
 *   <li><code>SJEComponentException(Throwable aCause, int aErrorCode)</code>:</br>Exception with inner
 *       exception, no custom error message and custom error code</li>
 *   <li><code>SJEComponentException(String aErrMsg, Throwable aCause, int aErrorCode)</code>:</br>Exception with
 *       custom error message, inner exception and custom error code</li>
 * </ol>
 * With message parameters:
 * <ol>
 *   <li><code>SJEComponentException(String aErrMsg, String aUserMsgKey, Object aUserMsgParam)</code>:<br>
 *       Exception with custom error message, user message key and single user message parameter (argument)</li>
 *   <li><code>SJEComponentException(String aErrMsg, String aUserMsgKey, Object[] aUserMsgParams)</code>:<br>
 *       Exception with custom error message, user message key and multiple user message parameters (arguments)</li>
 *   <li><code>SJEComponentException(String aErrMsg, Throwable aCause, String aUserMsgKey, Object aUserMsgParam)</code>:<br>
 *       Exception with custom error message, inner exception, user message key and single user message parameter (argument)</li>
 *   <li><code>SJEComponentException(String aErrMsg, Throwable aCause, String aUserMsgKey, Object[] aUserMsgParams)</code>:<br>
 *       Exception with custom error message, inner exception, user message key and multiple user message parameters (arguments)</li>
 *   <li><code>SJEComponentException(String aErrMsg, int aErrorCode, String aUserMsgKey, Object aUserMsgParam)</code>:<br>
 *       Exception with custom error message, error code, user message key and single user message parameter (argument)</li>
 *   <li><code>SJEComponentException(String aErrMsg, int aErrorCode, String aUserMsgKey, Object[] aUserMsgParams)</code>:<br>
 *       Exception with custom error message, error code, user message key and multiple user message parameters (arguments)</li>
 *   <li><code>SJEComponentException(String aErrMsg, Throwable aCause, int aErrorCode, String aUserMsgKey, Object aUserMsgParam)</code>:<br>
 *       Exception with custom error message, inner exception, error code, user message key and single user
 *        message parameter (argument)</li>
 *   <li><code>SJEComponentException(String aErrMsg, Throwable aCause, int aErrorCode, String aUserMsgKey, Object[] aUserMsgParams)</code>:<br>
 *       Exception with custom error message, inner exception, error code, user message key and multiple user
 *        message parameters (arguments)</li>
 * </ol>
 */
@SuppressWarnings({"Since15"})
public class SJEComponentException extends NestableException {
	
	/** <code>serialVersionUID</code> */
	static final long serialVersionUID = -7871539897601076154L;

	/** Code of undefined exception. */ 
	public final static int ERROR_CODE_UNDEFINED = -1;
	
	/** Log level "debug" ({@link Logger#debug(Object)}) */
	public final static int LOG_LEVEL_DEBUG = Priority.DEBUG_INT;
	
	/** Log level "info" ({@link Logger#info(Object)}) */
	public final static int LOG_LEVEL_INFO = Priority.INFO_INT;

	/** Log level "warn" ({@link Logger#warn(Object)}) */
	public final static int LOG_LEVEL_WARN = Priority.WARN_INT;

	/** Log level "error" ({@link Logger#error(Object)}) */
	public final static int LOG_LEVEL_ERROR = Priority.ERROR_INT;

	/** Log level "fatal" ({@link Logger#fatal(Object)}) */
	public final static int LOG_LEVEL_FATAL = Priority.FATAL_INT;

	/** Default log lever = LOG_LEVEL_ERROR */
	public final static int LOG_LEVEL_DEFAUL = LOG_LEVEL_ERROR;

    /**
     * Error code
     */
    private int iErrorCode = ERROR_CODE_UNDEFINED;
    
    /**
     * I18N message key of the user message
     */
    private String iUserMessageKey = null;
    
    /**
     * Parameters for user message
     */
    private Object[] iUserMessageParams = null;   


// =========================================================================================
// ================================ Constructors ===========================================
// =========================================================================================

    /**
     * Constructs exception with standard error message without parameters
     * @param aErrMsg error message
     */
	public SJEComponentException(String aErrMsg) {
		// The superclass constructor call has to come first. Only after it can the
		// nested-exception delegate be bound to this instance. Every constructor below repeats
		// this pair of steps in this order.
		super(aErrMsg);
		super.delegate = new NestableDelegate(this);
	}

	/**
     * Constructs exception with inner exception without any error message
     * @param aCause inner exception object
     */
	public SJEComponentException(Throwable aCause) {
		// With only a cause, the error code stays ERROR_CODE_UNDEFINED. getErrorCode therefore
		// takes the code from the cause when the cause is an SJEComponentException.
		super(aCause);
		super.delegate = new NestableDelegate(this);
	}

	/**
	 * Constructs exception with inner exception and custom error message
	 * @param aErrMsg error message
	 * @param aCause inner exception object
	 */
	public SJEComponentException(String aErrMsg, Throwable aCause) {
		super(aErrMsg, aCause);
		super.delegate = new NestableDelegate(this);
	}

	/**
	 * Constructs exception with standard error message and custom error code
	 * @param aErrMsg error message
	 * @param aErrorCode error code
	 */
	public SJEComponentException(String aErrMsg, int aErrorCode) {
		super(aErrMsg);
		super.delegate = new NestableDelegate(this);
		// A code of -1 equals ERROR_CODE_UNDEFINED and counts as unset. The roll-up log message
		// then shows no "(EC=...)" part.
		iErrorCode = aErrorCode;
	}

	/**
	 * Constructs exception with inner exception, no custom error message and custom error code
	 * @param aCause inner exception object
	 * @param aErrorCode error code
	 */
	public SJEComponentException(Throwable aCause, int aErrorCode) {
		super(aCause);
		super.delegate = new NestableDelegate(this);
		// Passing ERROR_CODE_UNDEFINED here is the same as passing no code: getErrorCode will look
		// at the cause instead.
		iErrorCode = aErrorCode;
	}

	/**
	 * Constructs exception with custom error message, inner exception and custom error code
	 * @param aErrMsg error message
	 * @param aCause inner exception object
	 * @param aErrorCode error code
	 */
	public SJEComponentException(String aErrMsg, Throwable aCause, int aErrorCode) {
		super(aErrMsg, aCause);
		super.delegate = new NestableDelegate(this);
		iErrorCode = aErrorCode;
	}

	/**
	 * Constructs exception with custom error message, user message key and single user message parameter (argument)
	 * @param aErrMsg error message
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParam single user message parameter
	 */
	public SJEComponentException(String aErrMsg, String aUserMsgKey, Object aUserMsgParam) {
		// aErrMsg is a MessageFormat pattern filled with the same argument as the user message.
		// For example, "Order {0} failed" with 42 gives "Order 42 failed". Numbers are formatted
		// for the default locale, so 12345 can become "12,345". A single quote starts a quoted
		// section, so an apostrophe must be written as two quotes. A null pattern throws
		// NullPointerException, and an unclosed "{" throws IllegalArgumentException.
		super(MessageFormat.format(aErrMsg, aUserMsgParam));
		super.delegate = new NestableDelegate(this);
		iUserMessageKey = aUserMsgKey;
		// The argument is wrapped in a one-element array, so the params are never null after this
		// constructor. A null argument is stored as {null}.
		iUserMessageParams = new Object[]{aUserMsgParam};
	}

	/**
	 * Constructs exception with custom error message, user message key and multiple user message parameters (arguments)
	 * @param aErrMsg error message
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParams user message parameters
	 */
	public SJEComponentException(String aErrMsg, String aUserMsgKey, Object[] aUserMsgParams) {
		// The array is spread over {0}, {1} and so on. A placeholder without a matching element
		// stays in the text as "{n}", and so does every placeholder when the array is null.
		super(MessageFormat.format(aErrMsg, aUserMsgParams));
		super.delegate = new NestableDelegate(this);
		iUserMessageKey = aUserMsgKey;
		// The caller's array is kept by reference, not copied. Later changes to its elements show
		// up in getUserMessageParams and in the roll-up log message.
		iUserMessageParams = aUserMsgParams;
	}

	/**
	 * Constructs exception with custom error message, inner exception, user message key
	 * and single user message parameter (argument)
	 * @param aErrMsg error message
	 * @param aCause inner exception
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParam single user message parameter (argument)
	 */
	public SJEComponentException(String aErrMsg, Throwable aCause,
								 String aUserMsgKey, Object aUserMsgParam) {
		// Only aUserMsgParam fills the placeholders. The cause takes no part in formatting and is
		// attached unchanged.
		super(MessageFormat.format(aErrMsg, aUserMsgParam), aCause);
		super.delegate = new NestableDelegate(this);
		iUserMessageKey = aUserMsgKey;
		iUserMessageParams = new Object[]{aUserMsgParam};
	}

	/**
	 * Constructs exception with custom error message, inner exception, user message key
	 * and multiple user message parameters (arguments)
	 * @param aErrMsg error message
	 * @param aCause inner exception
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParams multiple user message parameters (arguments)
	 */
	public SJEComponentException(String aErrMsg, Throwable aCause,
								 String aUserMsgKey, Object[] aUserMsgParams) {
		super(MessageFormat.format(aErrMsg, aUserMsgParams), aCause);
		super.delegate = new NestableDelegate(this);
		iUserMessageKey = aUserMsgKey;
		iUserMessageParams = aUserMsgParams;
	}

	/**
	 * Constructs exception with custom error message, user message key, error code
	 * and single user message parameter (argument)
	 * @param aErrMsg error message
	 * @param aErrorCode error code
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParam single user message parameter
	 */
	public SJEComponentException(String aErrMsg, int aErrorCode,
								 String aUserMsgKey, Object aUserMsgParam) {
		super(MessageFormat.format(aErrMsg, aUserMsgParam));
		super.delegate = new NestableDelegate(this);
		iErrorCode = aErrorCode;
		iUserMessageKey = aUserMsgKey;
		iUserMessageParams = new Object[]{aUserMsgParam};
	}

	/**
	 * Constructs exception with custom error message, user message key, error code
	 * and multiple user message parameters (arguments)
	 * @param aErrMsg error message
	 * @param aErrorCode error code
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParams multiple user message parameters (arguments)
	 */
	public SJEComponentException(String aErrMsg, int aErrorCode,
								 String aUserMsgKey, Object[] aUserMsgParams) {
		super(MessageFormat.format(aErrMsg, aUserMsgParams));
		super.delegate = new NestableDelegate(this);
		iErrorCode = aErrorCode;
		iUserMessageKey = aUserMsgKey;
		iUserMessageParams = aUserMsgParams;
	}

	/**
	 * Constructs exception with custom error message, inner exception,
	 * user message key, error code and single user message parameter (argument)
	 * @param aErrMsg error message
	 * @param aCause inner exception
	 * @param aErrorCode error code
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParam single user message parameter (argument)
	 */
	public SJEComponentException(String aErrMsg, Throwable aCause, int aErrorCode,
								 String aUserMsgKey, Object aUserMsgParam) {
		super(MessageFormat.format(aErrMsg, aUserMsgParam), aCause);
		super.delegate = new NestableDelegate(this);
		iErrorCode = aErrorCode;
		iUserMessageKey = aUserMsgKey;
		iUserMessageParams = new Object[]{aUserMsgParam};
	}

	/**
	 * Constructs exception with custom error message, inner exception,
	 * user message key, error code and multiple user message parameters (arguments)
	 * @param aErrMsg error message
	 * @param aCause inner exception
	 * @param aErrorCode error code
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParams multiple user message parameters (arguments)
	 */
	public SJEComponentException(String aErrMsg, Throwable aCause, int aErrorCode,
								 String aUserMsgKey, Object[] aUserMsgParams) {
		super(MessageFormat.format(aErrMsg, aUserMsgParams), aCause);
		super.delegate = new NestableDelegate(this);
		iErrorCode = aErrorCode;
		iUserMessageKey = aUserMsgKey;
		iUserMessageParams = aUserMsgParams;
	}


// =========================================================================================
// ================================ Set/Get methods ========================================
// =========================================================================================
	
	/**
	 * If this exception has error code set (not equal to ERROR_CODE_UNDEFINED), then it returns its value,
	 * otherwise it tries to get error code from nested exception if there is one (is type of SJEComponentException).
	 * @return the error code of this or of nested SJEComponentException or ERROR_CODE_UNDEFINED if there is no error code set.
	 */
	public int getErrorCode() {
		// ERROR_CODE_UNDEFINED (-1) means "unset", so a code explicitly set to -1 also falls
		// through to the cause.
		if (iErrorCode != ERROR_CODE_UNDEFINED) {
			return iErrorCode;
		}
		// The lookup recurses while each level is an SJEComponentException without a code. For
		// example, outer -1 wrapping inner -1 wrapping 17 returns 17. It stops at the first cause
		// of another type, even if an SJEComponentException with a code lies deeper.
		Throwable cause = super.getCause();
		if (cause != null && cause instanceof SJEComponentException) {
			return ((SJEComponentException)cause).getErrorCode();
		}
		// no cause or cause is not SJEComponentException type
		return iErrorCode;
	}
	/**
	 * Sets the error code for this exception.
	 * @param aErrorCode the error code to set
	 */
	public void setErrorCode(int aErrorCode) {
		// Setting ERROR_CODE_UNDEFINED brings back the fallback to the cause's code.
		iErrorCode = aErrorCode;
	}

	/**
	 * Returns an i18n message key of the user message
	 * @return an i18n message key
	 */
	public String getUserMessageKey() {
		return iUserMessageKey;
	}
	/**
	 * Sets an i18n message key of the user message
	 * @param aUserMessageKey an i18n message key of the user message
	 */
	public void setUserMessageKey(String aUserMessageKey) {
		iUserMessageKey = aUserMessageKey;
	}

	/**
	 * Returns multiple parameters for i18n user message
	 * @return multiple parameters for i18n user message
	 */
	public Object[] getUserMessageParams() {
		// This returns the stored array itself. Changing its elements changes what later roll-up
		// log messages show.
		return iUserMessageParams;
	}

	/**
	 * Sets multiple parameters for i18n user message
	 * @param aUserMsgParams multiple parameters for i18n user message to set
	 */
	public void setUserMessageParams(Object[] aUserMsgParams) {
		// Only the stored params change. The exception message was formatted once in the
		// constructor and is not formatted again.
		iUserMessageParams = aUserMsgParams;
	}


	/**
	 * Logs this exception using the {@link Logger#error(Object, Throwable)} method with a roll-up log message string
	 * generated from the exception (with empty custom exception message)
	 * and original throwable object included as log message parameter.
	 * @param aException exception to log
	 * @param aLogger logger to use
	 * @return aException no matter if it was logged or not
	 * @deprecated use the {@link org.slf4j.Logger} variant
	 */
	@Deprecated
    @NotNull
	public static SJEComponentException logError(@NotNull SJEComponentException aException,
	                                            @Nullable Logger aLogger) {
		// Returning the argument lets a caller log and throw in one statement: throw logError(new
		// SJEComponentException(...), log). This log4j form always logs at error level with the
		// stack trace. A null logger falls back to the utility's own logger.
		SJEExceptionLoggingUtil.log(aException, aLogger, null);
		return aException;
	}


	/**
	 * Logs this exception using the {@link org.slf4j.Logger#error(String)} method with a roll-up log message string
	 * generated from the exception (with empty custom exception message).
	 * @param aException exception to log
	 * @param aLogger logger to use
	 * @return aException no matter if it was logged or not
	 */
	@NotNull
	public static SJEComponentException logError(@NotNull SJEComponentException aException,
												 @Nullable org.slf4j.Logger aLogger) {
		// This slf4j form logs only the roll-up text at error level. The throwable is not passed
		// on, so no stack trace is written.
		SJEExceptionLoggingUtil.log(aException, aLogger, null);
		return aException;

	}

	/**
	 * Logs this exception using the {@link Logger} method matching aLogLevel with a roll-up log message string
	 * generated from the exception (with empty custom exception message)
	 * and original throwable object included as log message parameter.
	 * @param aException exception to log
	 * @param aLogger logger to use
	 * @param aLogLevel level of logging (one from {@link #LOG_LEVEL_DEBUG} - {@link #LOG_LEVEL_FATAL}; default level is {@link #LOG_LEVEL_DEFAUL})
	 * @return aException no matter if it was logged or not
	 * @deprecated use the {@link org.slf4j.Logger} variant
	 */
	@Deprecated
    @NotNull
	public static SJEComponentException logError(@NotNull SJEComponentException aException,
	                                            @Nullable Logger aLogger,
	                                            int aLogLevel) {
		// Only the five LOG_LEVEL_* values produce output. Any other int, 0 included, logs
		// nothing, and nothing maps it to LOG_LEVEL_DEFAUL.
		SJEExceptionLoggingUtil.log(aException, aLogger, null, aLogLevel);
		return aException;
	}


	/**
	 * Logs this exception using the {@link org.slf4j.Logger} method matching aLogLevel with a roll-up log message string
	 * generated from the exception (with empty custom exception message)
	 * and original throwable object included as log message parameter.
	 * @param aException exception to log
	 * @param aLogger logger to use
	 * @param aLogLevel level of logging (one from {@link #LOG_LEVEL_DEBUG} - {@link #LOG_LEVEL_FATAL}; default level is {@link #LOG_LEVEL_DEFAUL})
	 * @return aException no matter if it was logged or not
	 */
	@NotNull
	public static SJEComponentException logError(@NotNull SJEComponentException aException,
												 @Nullable org.slf4j.Logger aLogger,
												 int aLogLevel) {

		// Because the fourth argument is an int, the compiler picks the level overload, not the
		// varargs one: exact matches win before boxing. Casting the level to Object would turn it
		// into a message parameter. Slf4j has no fatal level, so LOG_LEVEL_FATAL is written as
		// error.
		SJEExceptionLoggingUtil.log(aException, aLogger, null, aLogLevel);
		return aException;
	}

	/**
	 * Logs this exception using the {@link Logger} method matching aLogLevel with the log message aLogMessage
	 * (or a roll-up log message generated from the exception if aLogMessage is null)
	 * and original throwable object included as log message parameter.
	 * @param aException exception to log
	 * @param aLogger logger to use
	 * @param aLogMessage custom exception message to use instead of default exception message
	 * @param aLogLevel level of logging (one from {@link #LOG_LEVEL_DEBUG} - {@link #LOG_LEVEL_FATAL}; default level is {@link #LOG_LEVEL_DEFAUL})
	 * @return aException no matter if it was logged or not
	 * @deprecated use the {@link org.slf4j.Logger} variant
	 */
	@Deprecated
    @NotNull
	public static SJEComponentException logError(@NotNull SJEComponentException aException,
	                                            @Nullable Logger aLogger,
	                                            @Nullable String aLogMessage,
	                                            int aLogLevel) {
		// A non-null aLogMessage replaces the roll-up text entirely. The error code, user message
		// key and params are then not appended.
		SJEExceptionLoggingUtil.log(aException, aLogger, aLogMessage, aLogLevel);
		return aException;
	}

	/**
	 * Logs this exception using the {@link org.slf4j.Logger} method matching aLogLevel with the log message aLogMessage
	 * (or a roll-up log message generated from the exception if aLogMessage is null)
	 * and original throwable object included as log message parameter.
	 * @param aException exception to log
	 * @param aLogger logger to use
	 * @param aLogMessage custom exception message to use instead of default exception message
	 * @param aLogLevel level of logging (one from {@link #LOG_LEVEL_DEBUG} - {@link #LOG_LEVEL_FATAL}; default level is {@link #LOG_LEVEL_DEFAUL})
	 * @return aException no matter if it was logged or not
	 */
	@NotNull
	public static SJEComponentException logError(@NotNull SJEComponentException aException,
												 @Nullable org.slf4j.Logger aLogger,
												 @Nullable String aLogMessage,
												 int aLogLevel) {
		// The message and the throwable go to slf4j's (String, Throwable) methods. A "{}" in
		// aLogMessage therefore stays literal, and the stack trace is included.
		SJEExceptionLoggingUtil.log(aException, aLogger, aLogMessage, aLogLevel);
		return aException;
	}



}
