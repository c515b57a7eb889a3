/*
 * Wraps the AMap location proxy. init requests network-only updates at the given interval. Each
 * AMap update is logged when its error code is nonzero and is always passed to the
 * LocationCallBack, and deactivate stops updates and destroys the proxy. init must run before
 * deactivate, because deactivate uses the proxy that init creates.
 */
package com.quasafen.earwornsnoring.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class LocationUtil implements AMapLocationListener {
	private LocationManagerProxy mLocationManagerProxy;
	private Context context=null;
	private LocationCallBack locationCallBack;
	
	public LocationUtil(Context context,LocationCallBack locationCallBack){
		this.locationCallBack=locationCallBack;
		this.context=context;
	}
	/**
	 * The plain Location callbacks required by the listener interface are left empty, so only the
	 * AMapLocation overload does any work.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
		
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		/**
		 * 错误码不为0即为定位错误
		 */
		if (aMapLocation != null) {
			if (aMapLocation != null
					&& aMapLocation.getAMapException().getErrorCode() == 0) {
				
			} else {
				Log.e("AmapErr", "Location ERR:"
						+ aMapLocation.getAMapException().getErrorCode());
			}
		}
		// This runs for null and failed locations too, so the callback must handle both cases.
		locationCallBack.locationCallBack(aMapLocation);
	}

	/**
	 * 定位间隔 long型
	 * @param time
	 */
	public void init(long time){
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		/**
		 * false表示纯网络定位
		 * */
		mLocationManagerProxy.setGpsEnable(false);
		// time is passed through as the update interval and 15 as the minimum distance argument,
		// with this object as the listener.
		mLocationManagerProxy.requestLocationData("lbs",
				time, 15, this);
}
	
	/**
	 * 结束定位
	 */
	public void deactivate() {
		
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
		
	}
	
	public interface LocationCallBack{
		
		/**
		 * 定位回调
		 * @param aMapLocation
		 */
		public void locationCallBack(AMapLocation aMapLocation);
		
	}
	
	
}
