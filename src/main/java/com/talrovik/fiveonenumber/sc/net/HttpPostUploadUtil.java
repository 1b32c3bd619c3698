// SKELETON
package com.talrovik.fiveonenumber.sc.net;

import java.util.Map;

public class HttpPostUploadUtil {

	public static String formUpload(String url, Map<String, String> textMap, Map<String, String> fileMap) {
		return null;
	}
}
