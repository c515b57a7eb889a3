/*
 * Builds a GET or POST request from form pairs and optional headers, then runs it on a new client
 * with fixed timeouts. The body comes back buffered in memory, so it stays readable after the
 * response and the client are closed. getStream and toString then read that entity.
 */
package com.quasafen.earwornsnoring.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求：表单参数以 GET（拼在地址后）或 POST（表单体）发送，UTF-8 编码。
 * 客户端使用系统属性（http.proxyHost/http.proxyPort 等）。
 * 连接超时抛出 ConnectTimeoutException；其他网络错误及非 2xx 应答抛出 IOException。
 * 返回的实体已读入内存，连接随即关闭。
 */
public class HttpService {

	private static final String CHARSET = "UTF-8";

	/** 连接超时（毫秒） */
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	/** 读取超时（毫秒） */
	private static final int SOCKET_TIMEOUT = 20 * 1000;

	public static HttpEntity getEntity(String url, List<BasicNameValuePair> list,
			int method) throws ConnectTimeoutException, IOException {
		return getEntity(url, list, method, null);
	}

	public static HttpEntity getEntity(String url, List<BasicNameValuePair> list,
			int method, List<Header> headers) throws ConnectTimeoutException,
			IOException {
		HttpRequestBase request;
		// Any method value other than METHOD_POST sends a GET.
		if (method == Constants.METHOD_POST) {
			HttpPost post = new HttpPost(url);
			// A null list sends no body, while an empty list sends an empty form.
			if (list != null) {
				post.setEntity(new UrlEncodedFormEntity(list, CHARSET));
			}
			request = post;
		} else {
			if (list != null && !list.isEmpty()) {
				// The pairs go after an ampersand when the url already holds a question mark, and
				// after a question mark otherwise, so path?a=1 plus b=2 gives path?a=1&b=2.
				url += (url.contains("?") ? "&" : "?")
						+ URLEncodedUtils.format(list, CHARSET);
			}
			request = new HttpGet(url);
		}
		if (headers != null) {
			for (Header header : headers) {
				request.addHeader(header);
			}
		}
		request.setConfig(RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT).build());

		CloseableHttpClient client = HttpClientBuilder.create()
				.useSystemProperties().build();
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				int code = response.getStatusLine().getStatusCode();
				// A status outside 200 to 299 throws before the body is read.
				if (code < 200 || code >= 300) {
					throw new IOException("HTTP " + code + " from " + url);
				}
				HttpEntity entity = response.getEntity();
				if (entity == null) {
					// A response without a body, such as a 204, returns null.
					return null;
				}
				// The content is copied into memory before response.close runs in the finally
				// block.
				return new BufferedHttpEntity(entity);
			} finally {
				response.close();
			}
		} finally {
			// A client is built and closed on each call, so no connection is reused between calls.
			client.close();
		}
	}

	/**
	 * 实体内容流，实体为空时返回 null
	 */
	public static InputStream getStream(HttpEntity entity) throws IOException {
		if (entity == null) {
			return null;
		}
		return entity.getContent();
	}

	/**
	 * 实体内容文本（默认 UTF-8），实体为空时返回 null
	 */
	public static String toString(HttpEntity entity) throws IOException {
		if (entity == null) {
			return null;
		}
		return EntityUtils.toString(entity, CHARSET);
	}
}
