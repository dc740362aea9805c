package com.nordaren.sje.commons.environment;

import com.nordaren.sje.commons.exception.SJEComponentRuntimeException;

/**
 * Error type for the environment configuration component; the adapter interface declares it on
 * every operation. Each constructor hands its arguments to the superclass unchanged and the class
 * adds no state, so message, cause, error code and user message handling all follow the
 * superclass.
 */
public class SJEEnvironmentRuntimeException
	extends SJEComponentRuntimeException {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;


	/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aErrMsg a {@link java.lang.String} object.
	 */
	public SJEEnvironmentRuntimeException(String aErrMsg) {
		super (aErrMsg);
	}


	/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aCause a {@link java.lang.Throwable} object.
	 */
	public SJEEnvironmentRuntimeException(Throwable aCause) {
		super (aCause);
	}


	/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aErrMsg a {@link java.lang.String} object.
	 * @param aCause a {@link java.lang.Throwable} object.
	 */
	public SJEEnvironmentRuntimeException(String aErrMsg, Throwable aCause) {
		super (aErrMsg, aCause);
	}


	/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aErrMsg a {@link java.lang.String} object.
	 * @param aErrorCode a int.
	 */
	public SJEEnvironmentRuntimeException(String aErrMsg, int aErrorCode) {
		// The error code is a primitive int, so it cannot be absent; the overloads without it
		// leave the code to the superclass.
		super (aErrMsg, aErrorCode);
	}


	/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aCause a {@link java.lang.Throwable} object.
	 * @param aErrorCode a int.
	 */
	public SJEEnvironmentRuntimeException(Throwable aCause, int aErrorCode) {
		super (aCause, aErrorCode);
	}


	/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aErrMsg a {@link java.lang.String} object.
	 * @param aCause a {@link java.lang.Throwable} object.
	 * @param aErrorCode a int.
	 */
	public SJEEnvironmentRuntimeException(
		String aErrMsg,
		Throwable aCause,
		int aErrorCode) {
		super (aErrMsg, aCause, aErrorCode);
	}


/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aErrMsg a {@link java.lang.String} object.
	 * @param aUserMsgKey a {@link java.lang.String} object.
	 * @param aUserMsgParam a {@link java.lang.Object} object.
	 */
	public SJEEnvironmentRuntimeException(
		String aErrMsg,
		String aUserMsgKey,
		Object aUserMsgParam) {
		// Takes one user message parameter. An Object[] argument selects the array overload below,
		// and so does a bare null, because Java prefers the more specific Object[] parameter.
		super (aErrMsg, aUserMsgKey, aUserMsgParam);
	}


/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aErrMsg a {@link java.lang.String} object.
	 * @param aUserMsgKey a {@link java.lang.String} object.
	 * @param aUserMsgParams an array of {@link java.lang.Object} objects.
	 */
	public SJEEnvironmentRuntimeException(
		String aErrMsg,
		String aUserMsgKey,
		Object[] aUserMsgParams) {
		// Use this form when the message key needs several parameters; the array reference is
		// passed to the superclass as is.
		super (aErrMsg, aUserMsgKey, aUserMsgParams);
	}


/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aErrMsg a {@link java.lang.String} object.
	 * @param aCause a {@link java.lang.Throwable} object.
	 * @param aUserMsgKey a {@link java.lang.String} object.
	 * @param aUserMsgParam a {@link java.lang.Object} object.
	 */
	public SJEEnvironmentRuntimeException(
		String aErrMsg,
		Throwable aCause,
		String aUserMsgKey,
		Object aUserMsgParam) {
		// The single-versus-array rule for the last parameter holds here too, as in every overload
		// ending with a user message parameter.
		super (aErrMsg, aCause, aUserMsgKey, aUserMsgParam);
	}


/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aErrMsg a {@link java.lang.String} object.
	 * @param aCause a {@link java.lang.Throwable} object.
	 * @param aUserMsgKey a {@link java.lang.String} object.
	 * @param aUserMsgParams an array of {@link java.lang.Object} objects.
	 */
	public SJEEnvironmentRuntimeException(
		String aErrMsg,
		Throwable aCause,
		String aUserMsgKey,
		Object[] aUserMsgParams) {
		super (aErrMsg, aCause, aUserMsgKey, aUserMsgParams);
	}


/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aErrMsg a {@link java.lang.String} object.
	 * @param aErrorCode a int.
	 * @param aUserMsgKey a {@link java.lang.String} object.
	 * @param aUserMsgParam a {@link java.lang.Object} object.
	 */
	public SJEEnvironmentRuntimeException(
		String aErrMsg,
		int aErrorCode,
		String aUserMsgKey,
		Object aUserMsgParam) {
		super (aErrMsg, aErrorCode, aUserMsgKey, aUserMsgParam);
	}


/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aErrMsg a {@link java.lang.String} object.
	 * @param aErrorCode a int.
	 * @param aUserMsgKey a {@link java.lang.String} object.
	 * @param aUserMsgParams an array of {@link java.lang.Object} objects.
	 */
	public SJEEnvironmentRuntimeException(
		String aErrMsg,
		int aErrorCode,
		String aUserMsgKey,
		Object[] aUserMsgParams) {
		super (aErrMsg, aErrorCode, aUserMsgKey, aUserMsgParams);
	}


/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aErrMsg a {@link java.lang.String} object.
	 * @param aCause a {@link java.lang.Throwable} object.
	 * @param aErrorCode a int.
	 * @param aUserMsgKey a {@link java.lang.String} object.
	 * @param aUserMsgParam a {@link java.lang.Object} object.
	 */
	public SJEEnvironmentRuntimeException(
		String aErrMsg,
		Throwable aCause,
		int aErrorCode,
		String aUserMsgKey,
		Object aUserMsgParam) {
		super (aErrMsg, aCause, aErrorCode, aUserMsgKey, aUserMsgParam);
	}


/**
	 * <p>Constructor for SJEEnvironmentRuntimeException.</p>
	 *
	 * @param aErrMsg a {@link java.lang.String} object.
	 * @param aCause a {@link java.lang.Throwable} object.
	 * @param aErrorCode a int.
	 * @param aUserMsgKey a {@link java.lang.String} object.
	 * @param aUserMsgParams an array of {@link java.lang.Object} objects.
	 */
	public SJEEnvironmentRuntimeException(
		String aErrMsg,
		Throwable aCause,
		int aErrorCode,
		String aUserMsgKey,
		Object[] aUserMsgParams) {
		// Full form: every other constructor takes a subset of these five arguments, always in
		// this same order.
		super (aErrMsg, aCause, aErrorCode, aUserMsgKey, aUserMsgParams);
	}

}
