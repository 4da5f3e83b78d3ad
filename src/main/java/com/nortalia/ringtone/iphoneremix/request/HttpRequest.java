package com.nortalia.ringtone.iphoneremix.request;

import android.util.SparseArray;

import java.io.InputStream;

import org.nortalia.apprater.request.HttpRequestApps;

public class HttpRequest {

	private final static int CACHE_SIZE = 10;

	/**
	 * Response bodies keyed by the hashCode of the URL with its domain and mobileid suffix
	 * removed.
	 */
	private final static SparseArray<String> cacheData = new SparseArray<String>();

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
		// Different keys with the same hashCode share one entry.
		int hashcode = key.hashCode();
		String html = "";
		if (cacheData.indexOfKey(hashcode) >= 0) {
			html = cacheData.get(hashcode);
		} else {
			// The whole cache is dropped rather than evicted one entry at a time, so it never
			// holds more than 11 entries.
			if (cacheData.size() > CACHE_SIZE) {
				cacheData.clear();
			}
			// Empty responses are cached as well, so later cached calls return "" without fetching
			// again.
			cacheData.put(hashcode, "");
			html = sendGetServer(url);
			cacheData.put(hashcode, html);
		}

		return html;
	}

	public static void cleanCache() {
		cacheData.clear();
		System.gc();
	}
}
