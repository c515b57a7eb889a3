/*
 * Pulls the text of the versionCode, fileName and loadUrl elements from an update file into a map,
 * checking every start tag at any depth.
 */
package com.quasafen.earwornsnoring.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 解析服务器上的版本文件，例如：
 * <pre>
 * &lt;update&gt;
 *     &lt;versionCode&gt;2&lt;/versionCode&gt;
 *     &lt;fileName&gt;EarwornSnoring&lt;/fileName&gt;
 *     &lt;loadUrl&gt;http://.../EarwornSnoring.apk&lt;/loadUrl&gt;
 * &lt;/update&gt;
 * </pre>
 * 取出 versionCode、fileName、loadUrl 三项（根元素名不限）。
 */
public class ParseXmlService {

	private static final String[] KEYS = { "versionCode", "fileName", "loadUrl" };

	/**
	 * 返回含 versionCode、fileName、loadUrl 的 HashMap（文件中没有的项不放入）；
	 * 文件不是有效的 XML 时抛出 IOException
	 */
	public HashMap<String, String> parseXml(InputStream inStream) throws IOException {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser detect it from the document.
			parser.setInput(inStream, null);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					for (String key : KEYS) {
						if (key.equals(name)) {
							// An element with child elements makes nextText throw, which surfaces
							// as IOException. A later tag with the same name overwrites the
							// earlier value.
							hashMap.put(key, parser.nextText().trim());
							break;
						}
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw new IOException("bad version file", e);
		} finally {
			// The stream is closed in every case, failures included, so the caller must not reuse
			// it.
			inStream.close();
		}
		return hashMap;
	}
}
