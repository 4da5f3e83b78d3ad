package com.nortalia.ringtone.iphoneremix.request;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.nortalia.apprater.request.HttpRequestApps;

public class HttpRequest {

	private final static int CACHE_SIZE = 10;

	/**
	 * Response bodies keyed by the URL with its domain and mobileid suffix removed.
	 */
	private final static Map<String, String> cacheData = new HashMap<String, String>();

	public final static String sendGet(String url) throws Exception {
		return getCache(url);
	}

	public final static String sendGetServer(String url) throws Exception {
		String result = "";
		try {
			InputStream is = HttpRequestApps.sendGetInputStream(url);
			if (is != null) {
				result = HttpRequestApps.getString(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String getCache(String url) throws Exception {
		String key = url;
		// Everything from "mobileid=" onward is dropped so that device ids share one entry; for
		// example "x?q=a&mobileid=1" is keyed as "x?q=a&".
		if (key.indexOf("mobileid=") > 0) {
			key = key.substring(0, key.indexOf("mobileid="));
		}
		key = key.replace(URLBuilder.getInstance().getDomain(), "");
		String html = "";
		if (cacheData.containsKey(key)) {
			html = cacheData.get(key);
		} else {
			// The whole cache is dropped rather than evicted one entry at a time, so it never
			// holds more than 11 entries.
			if (cacheData.size() > CACHE_SIZE) {
				cacheData.clear();
			}
			// While the fetch runs, other cached calls for this key get "". A failed fetch also
			// gives "", which is not kept, so the next call asks the server again.
			cacheData.put(key, "");
			html = sendGetServer(url);
			if (html.isEmpty()) {
				cacheData.remove(key);
			} else {
				cacheData.put(key, html);
			}
		}

		return html;
	}

	public static void cleanCache() {
		cacheData.clear();
		System.gc();
	}
}
