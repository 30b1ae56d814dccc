package com.evromex.sdk.utils;

/**
 * Carries an errorCode from the constants below and a subCode, which is 0 when not given.
 */
public class ServerCommunicationException extends Exception {

	private static final long serialVersionUID = -6673653423640195241L;

	/**
	 * UNSUPPORTED_ENCODING ``errorCode``.
	 */
	public static final int ERROR_CODE_UNSUPPORTED_ENCODING = 1;

	/**
	 * INTERNET ``errorCode``.
	 */
	public static final int ERROR_CODE_INTERNET = 0;

	/**
	 * UNKNOWN ``errorCode`` is set to this when the reason for the error is not
	 * known
	 */
	public static final int ERROR_CODE_UNKNOWN = Integer.MAX_VALUE;

	/**
	 * ``errorCode`` for an HTTP protocol error.
	 */
	public static final int ERROR_CODE_HTTP_PROTOCOL_ERROR = 2;

	/**
	 * ``errorCode`` for a network timeout.
	 */
	public static final int ERROR_CODE_NETWORK_TIMEOUT = 3;

	/**
	 * ``errorCode`` for a JSON parse error.
	 */
	public static final int ERROR_CODE_JSON_PARSE = 4;

	/**
	 * ``errorCode`` for an empty response.
	 */
	public static final int ERROR_NO_CONTENT = 204;

	/**
	 * ``errorCode`` for empty regs.
	 */
	public static final int ERROR_EMPTY_REGS = 500;

	public static final int ERROR_CODE_AD_SDK = 5;

	public static final int ERROR_CODE_INCORRECT_MESSAGE_FORMAT = 6;

	public static final int ERROR_CODE_MISSING_LIB = 7;

	private final int errorCode;
	private final int subCode;

	public ServerCommunicationException(final int errorCode) {
		// The null argument selects the Throwable overload, so subCode is 0 and there is no cause.
		this(errorCode, null);
	}

	public ServerCommunicationException(final int errorCode, final int subCode) {
		this(errorCode, subCode, null);
	}

	public ServerCommunicationException(final int errorCode, final Throwable reason) {
		this(errorCode, 0, reason);
	}

	public ServerCommunicationException(final int errorCode,
			final int subCode, final Throwable reason) {
		// With a null reason, getMessage returns null.
		super(reason);

		this.errorCode = errorCode;
		this.subCode = subCode;
	}

	/**
	 * Returns the ``errorCode``.
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	public int getSubCode() {
		return subCode;
	}

}
