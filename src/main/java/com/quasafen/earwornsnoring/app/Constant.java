/*
 * Groups app-wide constants: two camera-related result codes, folder names under the "/YZF" root,
 * and a 720 by 1280 reference screen size with a 134-pixel title height.
 */
package com.quasafen.earwornsnoring.app;

public class Constant {
	public static class code {
		public static int resultcodeselectcamera = 101;
		public static int resultcodecamera = 102;
	}
	public static class path {
		public static final String LOGPATH = "/YZF/log";
		public static final String ROOTPAHN = "/YZF";
		public static final String VOICE = "voice";
		public static final String VIDEO = "video";
		public static final String CAMARE = "camera";
		public static final String cameraper = "cameraper";
	}
	public static class dimension {
		public static final double UI_width=720;
		public static final double UI_height=1280;
		public static final int UItitle_height=134;
	}
}
