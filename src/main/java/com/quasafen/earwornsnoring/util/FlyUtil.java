/*
 * Static helpers that choose and apply the UI locale from a stored language index, build a device
 * identifier from telephony and system ids, check a mobile number pattern, and turn device bytes
 * into a date or a minute of the day. Each method stands alone, and only setLanguage reads the
 * shared preference file.
 */
package com.quasafen.earwornsnoring.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlyUtil {

	/**
	 * Index 0, and any value other than 1 to 4, keeps the current configuration locale, while 1 to
	 * 4 map to fixed locales.
	 */
	public static Locale getLanguageLocale(Context context, int lgindex) {

		Locale locale = context.getResources().getConfiguration().locale;
		switch (lgindex) {
		case 0:
			locale = context.getResources().getConfiguration().locale;
			break;
		case 1:
			locale= Locale.CHINA;
			break;
		case 2:
			locale=Locale.ENGLISH;
			break;
		case 3:
			locale=new Locale("de","DE");
			break;
		case 4:	
			locale=new Locale("pl","PL");
			break;
		default:
			break;
		}
		return locale;
	}

	public static void setLanguage(Context context) {
		SharedPreferences sharedPreferences=context.getSharedPreferences(
				Constants.SHARE_FILE_NAME, Context.MODE_PRIVATE);
		// With no saved choice, the default 0 reapplies the locale already in the configuration.
		int lgindex=sharedPreferences.getInt("set_language", 0);
		Configuration config = context.getResources().getConfiguration();
		config.locale = getLanguageLocale(context, lgindex);
		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
   }

	/**
	 * 获取UUID
	 */
	public static String getUniqueID(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId, uuid;

		// Concatenating with "" turns a null result into the text "null", so the hashCode calls
		// below still have a string to work on.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

		// The high 64 bits are the Android id hash. The low 64 bits put the device id hash in the
		// upper 32 bits and the SIM serial hash in the lower 32. Because the int serial hash is
		// sign-extended before the OR, a negative serial hash sets all of the upper 32 bits to
		// one.
		final UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		uuid = deviceUuid.toString();

		return uuid;
	 
	}
	
	public static boolean isMobileNum(String mobiles) {
		// Matches 11 digits starting with 13, 14, 15 or 18. After 15 the third digit may be any
		// digit except 4, so 15412345678 fails and 15912345678 passes.
		String telRegex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
		Pattern p=Pattern.compile(telRegex);
		Matcher m=p.matcher(mobiles);
		System.out.println(m.matches()+"---");
		return m.matches();
	}
	
	
	/**
	 * 通过byte数组获得date 
	 */
	public static Date convertDateByByte(byte[] data,int start){
		// Reads day, hour, minute and second from four bytes starting at start. Each byte is
		// turned into text with ByteDataConvertUtil.to16String and parsed with Integer.parseInt,
		// and if any step throws, the method returns null.
		Calendar c=Calendar.getInstance();
		Date date=null;
		try{
			int day=Integer.parseInt(ByteDataConvertUtil.to16String(data, start, 1));
			// A day later than today's day of month is taken to be in the previous month. On the
			// 5th, for example, day 28 gives the 28th of last month.
			if(c.get(Calendar.DAY_OF_MONTH)<day){
				c.add(Calendar.MONTH, -1);
			}
			c.set(Calendar.DAY_OF_MONTH, day);
			
			int hour=Integer.parseInt(ByteDataConvertUtil.to16String(data, start+1, 1));
			int minute=Integer.parseInt(ByteDataConvertUtil.to16String(data, start+2, 1));
			int second=Integer.parseInt(ByteDataConvertUtil.to16String(data, start+3, 1));
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, second);
			// Year and month come from the current date, and milliseconds keep the current time's
			// value.
			date=c.getTime();
		}catch(Exception e){
			return date;
		}
		
		return date;
	}
	
	/**
	 * Returns the minutes since midnight in the default time zone, so 07:30 gives 450.
	 */
	public static int getMinuteByDate(Date date){
		Calendar c=Calendar.getInstance();
		c.setTime(date);
		return	c.get(Calendar.MINUTE)+c.get(Calendar.HOUR_OF_DAY)*60;
	}
}
