// Stand-in for the AMap location SDK 1.x (com.amap.api.location), not the real SDK.
// Locates with Android's own LocationManager: the last known network location (and the GPS one
// when setGpsEnable(true) and it is newer). It always calls back, on the main looper: with error
// code 0 and the location when one is known, with a non-zero error code and no position when not.
// A positive minTime repeats the callback every minTime ms until removeUpdates/destroy; -1 locates once.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Request> requests = new ArrayList<Request>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** false: network location only. */
	public void setGpsEnable(boolean enable) {
		this.gpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		Request request = new Request(provider, minTime, listener);
		requests.add(request);
		handler.post(request);
	}

	public void removeUpdates(AMapLocationListener listener) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			Request request = requests.get(i);
			if (request.listener == listener) {
				handler.removeCallbacks(request);
				requests.remove(i);
			}
		}
	}

	public void destroy() {
		for (Request request : requests) {
			handler.removeCallbacks(request);
		}
		requests.clear();
	}

	/** Looks up the phone's last known location and wraps it as the SDK reports it. */
	private AMapLocation locate(String provider) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return new AMapLocation(provider, AMapLocException.ERROR_CODE_NO_LOCATION, "no location service");
		}
		Location best;
		try {
			best = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
			if (gpsEnable) {
				Location gps = lastKnown(manager, LocationManager.GPS_PROVIDER);
				if (gps != null && (best == null || gps.getTime() > best.getTime())) {
					best = gps;
				}
			}
		} catch (SecurityException e) {
			return new AMapLocation(provider, AMapLocException.ERROR_CODE_NO_PERMISSION, e.getMessage());
		}
		if (best == null) {
			return new AMapLocation(provider, AMapLocException.ERROR_CODE_NO_LOCATION, "no known location");
		}
		return new AMapLocation(best);
	}

	private static Location lastKnown(LocationManager manager, String name) {
		try {
			return manager.getLastKnownLocation(name);
		} catch (IllegalArgumentException e) { // the phone has no such provider
			return null;
		}
	}

	private class Request implements Runnable {
		final String provider;
		final long minTime;
		final AMapLocationListener listener;

		Request(String provider, long minTime, AMapLocationListener listener) {
			this.provider = provider;
			this.minTime = minTime;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (minTime > 0) {
				handler.postDelayed(this, minTime);
			} else {
				requests.remove(this);
			}
			listener.onLocationChanged(locate(provider));
		}
	}
}
