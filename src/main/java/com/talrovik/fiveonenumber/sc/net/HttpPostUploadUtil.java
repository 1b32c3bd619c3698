/*
 * Builds a multipart/form-data body by hand on an HttpURLConnection and returns the response as
 * text. All text parts are written first, then one part per existing file, then the closing
 * boundary. Only after that is the response read. Any exception is logged and ends in a null
 * result.
 */
package com.talrovik.fiveonenumber.sc.net;

import com.talrovik.fiveonenumber.sc.log.LogUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * @类说明：以multipart/form-data方式上传文本字段和文件
 */
public class HttpPostUploadUtil {

	/**
	 * Used for both the connect and the read timeout, in milliseconds (50 s).
	 */
	private static final int TIME_OUT = 50000;

	/**
	 * Posts the text fields and the files (form field name -> local path) as one multipart form
	 * and returns the server's answer. A missing file is left out; any failure returns null.
	 */
	public static String formUpload(String urlStr, Map<String, String> textMap, Map<String, String> fileMap) {
		String res = null;
		HttpURLConnection conn = null;
		// A random boundary, so it is unlikely to appear inside a field or a file. Each part opens
		// with CRLF, "--" and the boundary.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = conn.getOutputStream();
			// 文本字段
			if (textMap != null) {
				StringBuffer strBuf = new StringBuffer();
				for (Map.Entry<String, String> entry : textMap.entrySet()) {
					// A field with a null value is left out entirely.
					if (entry.getValue() == null) {
						continue;
					}
					strBuf.append("\r\n").append("--").append(boundary).append("\r\n");
					strBuf.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
					strBuf.append(entry.getValue());
				}
				// All text parts go out in a single write, before any file part.
				out.write(strBuf.toString().getBytes("UTF-8"));
			}
			// 文件
			if (fileMap != null) {
				for (Map.Entry<String, String> entry : fileMap.entrySet()) {
					if (entry.getValue() == null) {
						continue;
					}
					File file = new File(entry.getValue());
					// A missing file is skipped without any error.
					if (!file.exists()) {
						continue;
					}
					StringBuffer strBuf = new StringBuffer();
					strBuf.append("\r\n").append("--").append(boundary).append("\r\n");
					strBuf.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
							+ file.getName() + "\"\r\n");
					// Every file part is declared as image/jpeg, whatever the file holds.
					strBuf.append("Content-Type: image/jpeg\r\n\r\n");
					out.write(strBuf.toString().getBytes("UTF-8"));

					DataInputStream in = new DataInputStream(new FileInputStream(file));
					int bytes = 0;
					byte[] bufferOut = new byte[1024];
					while ((bytes = in.read(bufferOut)) != -1) {
						out.write(bufferOut, 0, bytes);
					}
					in.close();
				}
			}
			// Ends the body with the boundary followed by "--". Without this line the server
			// cannot tell where the last part stops.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();

			// 读取返回数据
			StringBuffer strBuf = new StringBuffer();
			// Reading the response completes the request. Each line is kept with a "\n" appended,
			// so a non-empty result always ends in a newline.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				strBuf.append(line).append("\n");
			}
			res = strBuf.toString();
			reader.close();
		} catch (Exception e) {
			// This also catches the IOException that getInputStream throws for an error status, so
			// those calls return null as well.
			LogUtil.exception(HttpPostUploadUtil.class, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return res;
	}
}
