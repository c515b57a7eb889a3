// Stand-in for the AMap location SDK 1.x (com.amap.api.location), not the real SDK.
// The listener LocationManagerProxy calls back with an AMapLocation; it is also an Android
// LocationListener, as its callers implement both.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation aMapLocation);
}
