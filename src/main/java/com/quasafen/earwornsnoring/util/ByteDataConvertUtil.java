package com.quasafen.earwornsnoring.util;

/**
 * 字节数据转换工具类
 */
public class ByteDataConvertUtil {

	/**
	 * 取 bytes 中从 start 起 len 个字节，每字节两位十六进制连成字符串（如 0x23 0x59 -> "2359"），
	 * BCD 编码的时间由此直接读成十进制数字
	 */
	public static String to16String(byte[] bytes, int start, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = start; i < start + len; i++) {
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 取 bytes 中从 start 起 len 个字节，以空格分隔的十六进制显示（调试输出用）
	 */
	public static String getStrBytes(byte[] bytes, int start, int len) {
		StringBuilder sb = new StringBuilder(len * 3);
		for (int i = start; i < start + len; i++) {
			if (i > start) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}
}
