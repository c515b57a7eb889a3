// Stand-in for the AMap location SDK 1.x (com.amap.api.location), not the real SDK.
// Locates once with Android's own LocationManager: the last known network location (the app asks
// for network location only). It calls back once, on the main looper: with error code 0 and the
// location when one is known, with a non-zero error code and no position when not.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class LocationManagerProxy {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** The stand-in locates by network only. */
	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(locate(provider));
			}
		}, listener, SystemClock.uptimeMillis());
	}

	public void removeUpdates(AMapLocationListener listener) {
		handler.removeCallbacksAndMessages(listener);
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	/** Looks up the phone's last known network location and wraps it as the SDK reports it. */
	private AMapLocation locate(String provider) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return new AMapLocation(provider, AMapLocException.ERROR_CODE_NO_LOCATION, "no location service");
		}
		Location best;
		try {
			best = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return new AMapLocation(provider, AMapLocException.ERROR_CODE_NO_PERMISSION, e.getMessage());
		} catch (IllegalArgumentException e) { // the phone has no network provider
			best = null;
		}
		if (best == null) {
			return new AMapLocation(provider, AMapLocException.ERROR_CODE_NO_LOCATION, "no known location");
		}
		return new AMapLocation(best);
	}
}
