package com.talrovik.fiveonenumber.sc.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a map of parameters to one URL as an application/x-www-form-urlencoded form in UTF-8 and
 * returns the response body.
 */
public class HttpClient {

	private static final String CHARSET = "UTF-8";

	private String url;
	private int connectTimeOut;

	public HttpClient(String url) {
		this.url = url;
	}

	/**
	 * Connect timeout in milliseconds; 0 or less keeps the connection's default.
	 */
	public HttpClient setConnectTimeOut(int connectTimeOut) {
		this.connectTimeOut = connectTimeOut;
		return this;
	}

	/**
	 * Each entry is sent as one form field with the value String.valueOf(value); entries with a
	 * null value are left out. A status other than 200 throws IOException, like a failed
	 * connection.
	 */
	public String post(Map<String, Object> params) throws IOException {
		byte[] body = encode(params).getBytes(CHARSET);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connectTimeOut > 0) {
				conn.setConnectTimeout(connectTimeOut);
			}
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					result.write(buffer, 0, len);
				}
				return result.toString(CHARSET);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
		}
		return sb.toString();
	}

}
