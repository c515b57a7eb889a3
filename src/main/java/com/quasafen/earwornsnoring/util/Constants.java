/*
 * Holds the shared preference keys, server endpoints, broadcast action names, request-method codes
 * and device command byte arrays that the other classes read. Nothing here is computed. The async
 * tasks pass METHOD_GET and METHOD_POST to HttpService, and they send CONNECTTIMEOUT and FAIL to a
 * Handler as message codes. DataAsyncUtil and FlyUtil open the same preference file by
 * SHARE_FILE_NAME.
 */
package com.quasafen.earwornsnoring.util;

/**
 * 常量数据类
 */
public class Constants {

	public static final String CHINESE = "fonts/chinese.ttf";
	public static final String ENGLISH = "fonts/english.ttf";
	public static final String SHAREIMAGE="/share.jpg";
	public static final String SAVEUSERIMAGE = "/avatar.jpg";
	/**
	 * Name of the private SharedPreferences file that DataAsyncUtil and FlyUtil open. Renaming it
	 * would hide the stored key, bound address, binding flag and language choice already saved
	 * under the old name.
	 */
	public static final String SHARE_FILE_NAME="share_earwornsnoring_name";
	public static final String APP_ID="YOUR_WECHAT_APP_ID";
	
	/**
	 * Preference key for the bound device address. DataAsyncUtil reads it once into its mac field
	 * and sends it with the snore and binding uploads.
	 */
	public static final String BINDINGADDRESS="binding_address";
	
	public static final String SHARE_DEVICE_ALIASES="device.aliases";
	
	public static final String SHARE_PILOT_LAMP="pilot.lamp";//指示灯
	
	public static final String SHARE_POWER="fly.power";//电池电量

	
	/**
	 * 网络连接相关
	 */
	public static final int METHOD_GET = 0;
	
	/**
	 * The async task constructors keep METHOD_GET as their default and store any other value
	 * passed in, then hand it to HttpService.getEntity as the method argument.
	 */
	public static final int  METHOD_POST = 1;
	
	/**
	 * The async tasks send this as an empty Handler message when a request throws
	 * ConnectTimeoutException. FAIL below is sent for any other IOException.
	 */
	public static final int CONNECTTIMEOUT = 3;
	

	public static final int FAIL = 4;
	
	/**
	 * DataAsyncUtil posts the device address, versions, id and serial to this endpoint, but only
	 * while the bindingUpdate preference flag is set.
	 */
	public static final String URL_BINDING_DEVICE="http://api.sleepcloud.example:8089/sleepCloud/infc/binding/binding";
	

	public static final String URL_LOGIN_KEY="http://api.sleepcloud.example:8089/sleepCloud/infc/user/keyLogin";
	/**
	 * 上传呼吸数据
	 */
	public static final String URL_UP_SNORE = "http://api.sleepcloud.example:8089/sleepCloud/infc/snore/upsnorenew";
	/**
	 * 上传睡眠数据
	 */
	public static final String URL_UP_SLEEP = "http://api.sleepcloud.example:8089/sleepCloud/infc/sleep/upsleep";
	/**
	 * 获取推送
	 */
	public static final String URL_PUSH_GETPUSH = "http://api.sleepcloud.example:8089/sleepCloud/infc/push/getpush";
	
	public static final String URL_FEED_BACK="http://api.sleepcloud.example:8089/sleepCloud/infc/feedback/upfeed";
	

	public static final String URL_UP_USERINFO="http://api.sleepcloud.example:8089/sleepCloud/infc/user/upuserinfo";
	
	public static final String UPDATE_FW_URL="http://api.sleepcloud.example:8089/sleepCloud/version/as01_1291.hex";
	

	public static final String UPDATE_VERSION_URL="http://api.sleepcloud.example:8089/sleepCloud/version/apkversion.xml";
	
	
	
	public static final String BROADCAST_ACTION_USER_CONNECTION="broadcase.connect.device";
	public static final String BROADCAST_ACTION_USER_DISCONNECTION="quasafen.user.disconnection";
	
	
	public static final int DATABASE_VERSION = 6;
	
	public static final String DATABASE_NAME = "flycloud.db";
	
	public static final String CONNECTION_STATE="connection_state";
	
	
	/**
	 * 广播相关
	 */
	public static final String BROADCAST_ACTION_CONNECTION_DEVICE = "quasafen.connection";
	public static final String BROADCAST_ACTION_DISCONNECTION_DEVICE = "quasafen.disconnection";
	
	public static final String BROADCAST_ACTION_UNBIND =   "broadcase.unbind.device";
	/**
	 * 数据同步
	 */
	public static final String BROADCAST_ACTION_DATA_SYNC_START = "broadcase.quasafen.data.start";
	
	public static final String BROADCAST_ACTION_DATA_SYNC_END = "broadcase.quasafen.data.end";
	
	public static final String BROADCAST_ACTION_SYNC_DATA = "broadcase.quasafen.sync";
	
	
	public static final String BROADCAST_ACTION_POWER = "broadcase.quasafen.power";
	
	public static final String BROADCAST_ACTION_PILOT_LAMP = "broadcase.quasafen.pilot.lamp";
	
	public static final String BROADCAST_ACTION_DELICACY = "broadcase.quasafen.delicacy";
	
	/**
	 * 实时测量
	 */
	public static final String BROADCAST_ACTION_REAL_TIMESTART = "broadcase.quasafen.real.time.start";
	
	public static final String BROADCAST_ACTION_REAL_TIMEEND = "broadcase.quasafen.real.time.end";
	
	public static final String BROADCAST_ACTION_REAL_TIMEDATA = "broadcase.quasafen.real.time.data";
	
	public final static byte[] CMD_POWER = {0x0A,0x17,0x00,0x00};
	public final static byte[] CMD_CONN_CHECK = {0x0A,0x12,0x00,0x02,0x5A,0X5A};
	public final static byte[] CMD_SYNC = {0x0A,0x22,0x01,0x01};
	public final static byte[] CMD_REAL_TIME_START = {0x0A,0x21,0x01,0x01};
	public final static byte[] CMD_REAL_TIME_END = {0x0A,0x21,0x00,0x00};
	public final static byte[] CMD_SYNC_CLEAR = {0x0A,0x22,0x00,0x00};
	public final static byte[] CMD_FW_UP = {0x0A,0x11,0x00,0x00};
	
	/**
	 * 查询设备详细信息指令
	 */
	public final static byte[] CMD_DEVICEINFO_QUERY = {0x0A,0x13,0x00,0x00};
	
	/**
	 * 指示灯
	 */
	public final static byte[] CMD_PILOT_LAMP = {0x0A,0x19,0x01};
	
	public final static byte[] CMD_DELICACY = {0x0A,0x16,0x00,0x02,0x01,0x01};
	
	/**
	 * 实时
	 */
	public final static byte[] CMD_REAL_TIMESTART = {10,0x21,01,01};
	
	
	/**
	 * Holds the same byte contents as CMD_REAL_TIME_END, written in decimal, but it is a separate
	 * array object, so a comparison by reference between the two is false.
	 */
	public final static byte[] CMD_REAL_TIMEEND = {10,0x21,0,0};
	//新版本同步指令
	public final static byte[] CMD_NEW_SYNC=new byte[]{10,35,1,2,0,0};
	//清除数据
	public final static byte[] CMD_DATA_CLEAR = new byte[]{10,37,0x00,0x01,0x01};
	
}
