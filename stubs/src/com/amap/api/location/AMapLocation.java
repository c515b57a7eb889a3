// Stand-in for the AMap location SDK 1.x (com.amap.api.location), not the real SDK.
// A location as LocationManagerProxy reports it: Android's Location (latitude, longitude, ...)
// plus an address text and the attempt's outcome (getAMapException().getErrorCode(), 0 = found).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final AMapLocException exception;

	/** A found location: error code 0. */
	AMapLocation(Location location) {
		super(location);
		this.exception = new AMapLocException(AMapLocException.ERROR_CODE_NONE, "success");
	}

	/** No location found: latitude and longitude stay 0, error code non-zero. */
	AMapLocation(String provider, int errorCode, String message) {
		super(provider);
		this.exception = new AMapLocException(errorCode, message);
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	/** The address text: the stand-in does no reverse geocoding, so it is always empty. */
	public String getAddress() {
		return "";
	}
}
