package com.nordaren.sje.commons.exception;

import java.text.MessageFormat;

import org.apache.commons.lang.exception.NestableDelegate;
import org.apache.commons.lang.exception.NestableRuntimeException;
import org.apache.log4j.Priority;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * <code>SJEComponentRuntimeException</code> is a base class for all SJE runtime component exceptions.
 * <b>Note:</b><br>
 * <br>This class extends org.apache.commons.lang.exception.NestableRuntimeException, therefore
 * inner exceptions can be used.<br>
 * <br>The following constructors can be used:<br>
 * <ol>
 *  <li><code>SJEComponentRuntimeException(String aErrMsg)</code></li>
 *  <li><code>SJEComponentRuntimeException(Throwable aCause)</code></li>
 *  <li><code>SJEComponentRuntimeException(String aErrMsg, Throwable aCause)</code></li>
 *  <li><code>SJEComponentRuntimeException(String aErrMsg, int aErrorCode)</code></li>
 *  <li><code>SJEComponentRuntimeException(Throwable aCause, int aErrorCode)</code></li>
 *  <li><code>SJEComponentRuntimeException(String aErrMsg, Throwable aCause, int aErrorCode)</code></li>
 * </ol>
 * <br>With message parameters:<br>
 * <ol>
 *               <li><code>SJEComponentRuntimeException(String aErrMsg, String aUserMsgKey, Object aUserMsgParam)
 *               </code></li>
 *               <li><code>SJEComponentRuntimeException(String aErrMsg, String aUserMsgKey, Object[] aUserMsgParams)
 *               </code></li>
 *               <li><code>SJEComponentRuntimeException(String aErrMsg, Throwable aCause, String aUserMsgKey, Object aUserMsgParam)
 *               </code></li>
 *               <li><code>SJEComponentRuntimeException(String aErrMsg, Throwable aCause, String aUserMsgKey, Object[] aUserMsgParams)
 *               </code></li>
 *               <li><code>SJEComponentRuntimeException(String aErrMsg, int aErrorCode, String aUserMsgKey, Object aUserMsgParam)
 *               </code></li>
 *               <li><code>SJEComponentRuntimeException(String aErrMsg, int aErrorCode, String aUserMsgKey, Object[] aUserMsgParams)
 *               </code></li>
 *               <li><code>SJEComponentRuntimeException(String aErrMsg, Throwable aCause, int aErrorCode, String aUserMsgKey, Object aUserMsgParam)
 *               </code></li>
 *               <li><code>SJEComponentRuntimeException(String aErrMsg, Throwable aCause, int aErrorCode, String aUserMsgKey, Object[] aUserMsgParams)
 *               </code></li>
 * </ol>
 */
@SuppressWarnings({"Since15"})
public class SJEComponentRuntimeException extends NestableRuntimeException {
	
	/** <code>serialVersionUID</code> */
	static final long serialVersionUID = -9218691464765140546L;
	
	/** Code of undefined exception. */ 
	public final static int ERROR_CODE_UNDEFINED = -1;
	
	/** Log level "debug" ({@link org.apache.log4j.Logger#debug(Object)}) */
	public final static int LOG_LEVEL_DEBUG = Priority.DEBUG_INT;
	
	/** Log level "info" ({@link org.apache.log4j.Logger#info(Object)}) */
	public final static int LOG_LEVEL_INFO = Priority.INFO_INT;

	/** Log level "warn" ({@link org.apache.log4j.Logger#warn(Object)}) */
	public final static int LOG_LEVEL_WARN = Priority.WARN_INT;

	/** Log level "error" ({@link org.apache.log4j.Logger#error(Object)}) */
	public final static int LOG_LEVEL_ERROR = Priority.ERROR_INT;

	/** Log level "fatal" ({@link org.apache.log4j.Logger#fatal(Object)}) */
	public final static int LOG_LEVEL_FATAL = Priority.FATAL_INT;

	/** Default log lever = LOG_LEVEL_ERROR */
	public final static int LOG_LEVEL_DEFAULT = LOG_LEVEL_ERROR;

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
     * Constructs exception with message
     * @param aErrMsg error message
     */
	public SJEComponentRuntimeException(String aErrMsg) {
		// As in the checked variant, super() has to run first. Only then can the nested-exception
		// delegate be rebound to this instance. Every constructor repeats these two steps.
		super(aErrMsg);
		super.delegate = new NestableDelegate(this);
	}

	/**
     * Constructs exception with nested exception
     * @param aCause nested exception
     */
	public SJEComponentRuntimeException(Throwable aCause) {
		// With only a cause, the error code stays ERROR_CODE_UNDEFINED. Unlike the checked
		// variant, getErrorCode does not consult the cause.
		super(aCause);
		super.delegate = new NestableDelegate(this);
	}

	/**
	 * Constructs exception with message and nested exception
	 * @param aErrMsg error message
	 * @param aCause nested exception
	 */
	public SJEComponentRuntimeException(String aErrMsg, Throwable aCause) {
		super(aErrMsg, aCause);
		super.delegate = new NestableDelegate(this);
	}

	/**
	 * Constructs exception with message and error code
	 * @param aErrMsg error message
	 * @param aErrorCode error code
	 */
	public SJEComponentRuntimeException(String aErrMsg, int aErrorCode) {
		super(aErrMsg);
		super.delegate = new NestableDelegate(this);
		// A code of -1 equals ERROR_CODE_UNDEFINED and is treated as unset.
		iErrorCode = aErrorCode;
	}

	/**
	 * Constructs exception with nested exception and error code
	 * @param aCause nested exception
	 * @param aErrorCode error code
	 */
	public SJEComponentRuntimeException(Throwable aCause, int aErrorCode) {
		super(aCause);
		super.delegate = new NestableDelegate(this);
		iErrorCode = aErrorCode;
	}

	/**
	 * Constructs exception with message, nested exception and error code
	 * @param aErrMsg error message
	 * @param aCause nested exception
	 * @param aErrorCode error code
	 */
	public SJEComponentRuntimeException(String aErrMsg, Throwable aCause, int aErrorCode) {
		super(aErrMsg, aCause);
		super.delegate = new NestableDelegate(this);
		iErrorCode = aErrorCode;
	}

	/**
	 * Constructs exception with message, user message key and user message parameters
	 * @param aErrMsg error message
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParam single user message parameter
	 */
	public SJEComponentRuntimeException(String aErrMsg, String aUserMsgKey, Object aUserMsgParam) {
		// aErrMsg is a MessageFormat pattern filled with the user message argument. For example,
		// "Item {0} missing" with "A7" gives "Item A7 missing". A single quote starts a quoted
		// section, numbers are formatted for the default locale, and a null pattern throws
		// NullPointerException.
		super(MessageFormat.format(aErrMsg, aUserMsgParam));
		super.delegate = new NestableDelegate(this);
		iUserMessageKey = aUserMsgKey;
		// The argument is wrapped in a one-element array, so the params are never null here. A
		// null argument is stored as {null}.
		iUserMessageParams = new Object[]{aUserMsgParam};
	}

	/**
	 * Constructs exception with message, user message key and user message parameters
	 * @param aErrMsg error message
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParams user message parameters
	 */
	public SJEComponentRuntimeException(String aErrMsg, String aUserMsgKey, Object[] aUserMsgParams) {
		// The array is spread over {0}, {1} and so on. Placeholders without a matching element
		// stay as "{n}", and all of them do when the array is null.
		super(MessageFormat.format(aErrMsg, aUserMsgParams));
		super.delegate = new NestableDelegate(this);
		iUserMessageKey = aUserMsgKey;
		// The caller's array is stored by reference. Later changes to its elements are visible
		// through getUserMessageParams.
		iUserMessageParams = aUserMsgParams;
	}

	/**
	 * Constructs exception with message, nested exception, user message key
	 * and user message parameters
	 * @param aErrMsg error message
	 * @param aCause nested exception
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParam single user message parameter
	 */
	public SJEComponentRuntimeException(String aErrMsg, Throwable aCause, String aUserMsgKey, Object aUserMsgParam) {
		// Only aUserMsgParam fills the placeholders. The cause is attached unchanged.
		super(MessageFormat.format(aErrMsg, aUserMsgParam), aCause);
		super.delegate = new NestableDelegate(this);
		iUserMessageKey = aUserMsgKey;
		iUserMessageParams = new Object[]{aUserMsgParam};
	}

	/**
	 * Constructs exception with message, nested exception, user message key
	 * and user message parameters
	 * @param aErrMsg error message
	 * @param aCause nested exception
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParams user message parameters
	 */
	public SJEComponentRuntimeException(String aErrMsg, Throwable aCause, String aUserMsgKey, Object[] aUserMsgParams) {
		super(MessageFormat.format(aErrMsg, aUserMsgParams), aCause);
		super.delegate = new NestableDelegate(this);
		iUserMessageKey = aUserMsgKey;
		iUserMessageParams = aUserMsgParams;
	}

	/**
	 * Constructs exception with message, error codes, user message key
	 * and user message parameters
	 * @param aErrMsg error message
	 * @param aErrorCode error code
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParam single user message parameter
	 */
	public SJEComponentRuntimeException(String aErrMsg, int aErrorCode, String aUserMsgKey, Object aUserMsgParam) {
		super(MessageFormat.format(aErrMsg, aUserMsgParam));
		super.delegate = new NestableDelegate(this);
		iErrorCode = aErrorCode;
		iUserMessageKey = aUserMsgKey;
		iUserMessageParams = new Object[]{aUserMsgParam};
	}

	/**
	 * Constructs exception with message, error codes, user message key
	 * and user message parameters
	 * @param aErrMsg error message
	 * @param aErrorCode error code
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParams user message parameters
	 */
	public SJEComponentRuntimeException(String aErrMsg, int aErrorCode, String aUserMsgKey, Object[] aUserMsgParams) {
		super(MessageFormat.format(aErrMsg, aUserMsgParams));
		super.delegate = new NestableDelegate(this);
		iErrorCode = aErrorCode;
		iUserMessageKey = aUserMsgKey;
		iUserMessageParams = aUserMsgParams;
	}

	/**
	 * Constructs exception with message, nested exception, error code, user message key
	 * and user message parameters
	 * @param aErrMsg error message
	 * @param aCause nested exception
	 * @param aErrorCode error code
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParam single user message parameter
	 */
	public SJEComponentRuntimeException(String aErrMsg, Throwable aCause, int aErrorCode, String aUserMsgKey, Object aUserMsgParam) {
		super(MessageFormat.format(aErrMsg, aUserMsgParam), aCause);
		super.delegate = new NestableDelegate(this);
		iErrorCode = aErrorCode;
		iUserMessageKey = aUserMsgKey;
		iUserMessageParams = new Object[]{aUserMsgParam};
	}

	/**
	 * Constructs exception with message, nested exception, error code, user message key
	 * and user message parameters
	 * @param aErrMsg error message
	 * @param aCause nested exception
	 * @param aErrorCode error code
	 * @param aUserMsgKey user message key
	 * @param aUserMsgParams user message parameters
	 */
	public SJEComponentRuntimeException(String aErrMsg, Throwable aCause, int aErrorCode, String aUserMsgKey, Object[] aUserMsgParams) {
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
	 * Return the error code of this exception.
	 * @return the error code of this exception
	 */
	public int getErrorCode() {
		// There is no fallback to the cause. A -1 stays -1 even when the cause is an exception
		// that carries a code.
		return iErrorCode;
	}
	/**
	 * Sets the error code for this exception.
	 * @param aErrorCode the error code to set
	 */
	public void setErrorCode(int aErrorCode) {
		// Setting -1 makes the code count as unset again.
		iErrorCode = aErrorCode;
	}

	/**
	 * Returns an i18n message key of the user message
	 * @return an internationalized message key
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
		// This returns the stored array itself, not a copy.
		return iUserMessageParams;
	}

	/**
	 * Sets multiple parameters for i18n user message
	 * @param aUserMsgParams multiple parameters for i18n user messages
	 */
	public void setUserMessageParams(Object[] aUserMsgParams) {
		// Only the stored params change. The message formatted in the constructor stays as it was.
		iUserMessageParams = aUserMsgParams;
	}
	

	/**
	 * Logs given exception using the {@link Logger#error(String)} method and
	 * new roll-up log message string (automatically generated if there is no message)
	 * @param aException exception to log
	 * @param aLogger logger to use
	 * @return original exception
	 */
	public static SJEComponentRuntimeException logError(@NotNull SJEComponentRuntimeException aException,
	                                                    @Nullable Logger aLogger) {
		// org.slf4j.Logger is the imported Logger here. This form therefore logs the roll-up text
		// at error level without the throwable, so no stack trace is written. The roll-up adds
		// code, key and params only for SJEComponentException, so for this class only the message
		// appears. Returning the argument allows throw logError(...).
		SJEExceptionLoggingUtil.log(aException, aLogger, null);
		return aException;
	}

	/**
	 * Logs given exception using the {@link Logger} method matching aLogLevel and
	 * new roll-up log message string (automatically generated if there is no message)
	 * @param aException exception to log
	 * @param aLogger logger to use
	 * @param aLogLevel log level
	 * @return original exception
	 */
	public static SJEComponentRuntimeException logError(SJEComponentRuntimeException aException, Logger aLogger, int aLogLevel) {
		// The int argument selects the level overload over the varargs one. Unknown level values
		// log nothing, and LOG_LEVEL_FATAL is written as error.
		SJEExceptionLoggingUtil.log(aException, aLogger, null, aLogLevel);
		return aException;
	}




	/**
	 * Logs given exception using the {@link Logger} method matching aLogLevel and
	 * user given log message string (or automatically generated if given log message is null)
	 * @param aException exception to log
	 * @param aLogger logger to use
	 * @param aLogMessage custom log message (optional)
	 * @param aLogLevel log level
	 * @return original exception
	 */
	public static SJEComponentRuntimeException logError(@NotNull SJEComponentRuntimeException aException,
	                                                    @Nullable Logger aLogger, @Nullable String aLogMessage,
	                                                    int aLogLevel) {
		// A non-null aLogMessage is used as given and passed with the throwable. slf4j's (String,
		// Throwable) methods leave "{}" unreplaced.
		SJEExceptionLoggingUtil.log(aException, aLogger, aLogMessage, aLogLevel);
		return aException;
	}

	/**
	 * Logs given exception using the {@link org.apache.log4j.Logger} method matching aLogLevel and
	 * user given log message string (or automatically generated if given log message is null)
	 * @param aException exception to log
	 * @param aLogger logger to use
	 * @param aLogMessage custom log message (optional)
	 * @param aLogLevel log level
	 * @return original exception
	 */
	@Deprecated
	public static SJEComponentRuntimeException logError(@NotNull SJEComponentRuntimeException aException,
	                                                    @Nullable org.apache.log4j.Logger aLogger, @Nullable String aLogMessage,
	                                                    int aLogLevel) {
		// With a log4j logger the stack trace is included and fatal stays fatal. Levels outside
		// the five constants log nothing.
		SJEExceptionLoggingUtil.log(aException, aLogger, aLogMessage, aLogLevel);
		return aException;
	}

	/**
	 * Logs given exception using the {@link org.apache.log4j.Logger} method matching aLogLevel and
	 * new roll-up log message string (automatically generated if there is no message)
	 * @param aException exception to log
	 * @param aLogger logger to use
	 * @param aLogLevel log level
	 * @return original exception
	 */
	@Deprecated
	public static SJEComponentRuntimeException logError(@NotNull SJEComponentRuntimeException aException,
	                                                    @Nullable org.apache.log4j.Logger aLogger, int aLogLevel) {
		// Levels outside the five LOG_LEVEL_* values log nothing. A null logger falls back to the
		// utility's log4j logger.
		SJEExceptionLoggingUtil.log(aException, aLogger, null, aLogLevel);
		return aException;
	}

	/**
	 * Logs given exception using the {@link org.apache.log4j.Logger#error(Object, Throwable)} method and
	 * new roll-up log message string (automatically generated if there is no message)
	 * @param aException exception to log
	 * @param aLogger logger to use
	 * @return original exception
	 */
	@Deprecated
	public static SJEComponentRuntimeException logError(@NotNull SJEComponentRuntimeException aException,
	                                                    @Nullable org.apache.log4j.Logger aLogger) {
		// This always logs at error level with the stack trace.
		SJEExceptionLoggingUtil.log(aException, aLogger, null);
		return aException;
	}
}
