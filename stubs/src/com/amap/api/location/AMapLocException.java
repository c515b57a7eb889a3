// Stand-in for the AMap location SDK 1.x (com.amap.api.location), not the real SDK.
// The outcome of one locating attempt, as AMapLocation.getAMapException() returns it:
// error code 0 when a location was found, non-zero when none was.
package com.amap.api.location;

public class AMapLocException extends Exception {
	private static final long serialVersionUID = 1L;

	/** No error: a location was found. */
	static final int ERROR_CODE_NONE = 0;
	/** The phone knows no location for the providers asked. */
	static final int ERROR_CODE_NO_LOCATION = 1;
	/** The app may not read the phone's location. */
	static final int ERROR_CODE_NO_PERMISSION = 2;

	private final int errorCode;

	AMapLocException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
