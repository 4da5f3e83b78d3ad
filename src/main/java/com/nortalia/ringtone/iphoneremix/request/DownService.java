/*
 * Fetches remote JSON lists (ringtones, suggestions, notifications, keywords, other apps) from
 * URLs built by URLBuilder and parses them with Gson. Every fetch goes through getSource, which
 * reads through HttpRequest's cache unless told not to and falls back to a direct server request
 * on error. Each public fetcher logs and swallows failures, so callers get an empty or partial
 * list instead of an exception. The keyword list is also kept in a static field once it loads.
 */
package com.nortalia.ringtone.iphoneremix.request;

import android.text.TextUtils;

import com.nortalia.ringtone.iphoneremix.Utils;
import com.nortalia.ringtone.iphoneremix.model.Notify;
import com.nortalia.ringtone.iphoneremix.model.ObjectJson;
import com.nortalia.ringtone.iphoneremix.model.Ringtone;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.nortalia.apprater.model.Model;

public class DownService {
	private static final String TAG = DownService.class.getName();

	public static final String START_KEY = "<div class=\"section medium-margin-top\">";
	public static final String END_KEY1 = "<div class=\"section\">";
	public static final String END_KEY2 = "<!-- END .section -->";
	public static final String END_KEY3 = "<div class=\"pagination\">";

	/**
	 * Non-greedy groups match either a data-code or a title attribute with its quoted value.
	 */
	public static final Pattern PARAM_PATTERN = Pattern
			.compile("(data-code=\".*?\")|(title=\".*?\")");

	/**
	 * Matches one song block from its item-song div up to the first end-of-tool-song marker after
	 * it.
	 */
	public static final Pattern SONG_PATTERN = Pattern
			.compile("<div class=\"item-song\".*?(<!-- END .tool-song -->)");

	public static String urlCountry = "";
	public static String urlServerInfo = "";

	/**
	 * Static keyword cache filled by getKeywords and shared by all callers.
	 */
	private static List<String> keywords = new ArrayList<String>();

	public static String getSource(MakeURL url) {
		return getSource(url, true);
	}

	/**
	 * With useCache true the request goes through HttpRequest.sendGet; with false it skips the
	 * cache. Any exception triggers one direct retry, and if that also fails the result stays "".
	 */
	public static String getSource(MakeURL url, boolean useCache) {
		String html = "";
		try {
			Utils.LOG("url.url()", "url.url() " + url.url());
			if (useCache) {
				html = HttpRequest.sendGet(url.url());
			} else {
				html = HttpRequest.sendGetServer(url.url());
			}
		} catch (Exception e) {
			Utils.LOG(e, TAG, "getSource Exception");
			try {
				html = HttpRequest.sendGetServer(url.url());
			} catch (Exception ex) {
				Utils.LOG(ex, TAG, "Exception");
			}
		}
		return html;
	}

	private static List<Ringtone> getRingtones(MakeURL url) {
		List<Ringtone> result = new ArrayList<Ringtone>();
		try {
			String source = getSource(url);
			if (source != null && !source.isEmpty()) {
				ObjectJson<Ringtone> json = new Gson().fromJson(source,
						ObjectJson.getType(Ringtone.class));
				// A response without a data list throws here. The catch then returns whatever was
				// already added, which is usually nothing.
				for (Ringtone object : json.getData()) {
					// Every server result is flagged online, whatever the JSON said.
					result.add(object.isOnline(true));
				}
			}
		} catch (Exception ex) {
			Utils.LOG(ex, TAG, "Exception");
		}
		return result;
	}

	public static List<Ringtone> topnewRingtone() {
		return getRingtones(URLBuilder.getInstance().topnew());
	}

	public static List<Ringtone> topdownRingtone() {
		return getRingtones(URLBuilder.getInstance().topdown());
	}

	public static List<Ringtone> searchRingtone(String keyWord,
			int page) {
		return getRingtones(URLBuilder.getInstance().search()
				.with(urlEncoder(keyWord)).page(page));
	}

	private static String urlEncoder(String input){
		try{
			// URLEncoder turns spaces into "+", which is rewritten as "%20", so " hip hop "
			// becomes "hip%20hop". If encoding throws, for example on null input, the input comes
			// back unchanged.
			input = URLEncoder.encode(input.trim(), "UTF-8").replace("+", "%20");
		}catch (Exception e){

		}
		return input;
	}

	public static List<Ringtone> getSuggestion(String keyWord, int limit) {
		List<Ringtone> result = new ArrayList<Ringtone>();
		try {
			String source = getSource(URLBuilder.getInstance().suggestion()
					.with(urlEncoder(keyWord)).size(limit));
			if (source != null && source.length() > 0) {
				ObjectJson<Ringtone> json = new Gson().fromJson(source,
						ObjectJson.getType(Ringtone.class));
				result.addAll(json.getData());
			}
		} catch (Exception ex) {
			Utils.LOG(ex, "getSuggestion", "Exception");
		}
		return result;
	}

	public static List<Notify> getNotifies(String operator,
			String region, Set<String> ignoreIds) {
		List<Notify> result = new ArrayList<Notify>();
		try {
			String source = getSource(URLBuilder.getInstance().notifies()
					.from(operator).to(region).sent(TextUtils.join(",", ignoreIds)).end(), false);
			if (source != null && source.length() > 0) {
				ObjectJson<Notify> json = new Gson().fromJson(source,
						ObjectJson.getType(Notify.class));
				if (!ignoreIds.isEmpty()) {
					for (Notify object : json.getData()) {
						if (!ignoreIds.contains(object.getId())) {
							result.add(object);
						}
					}
				} else {
					result.addAll(json.getData());
				}
			}
		} catch (Exception ex) {
			Utils.LOG(ex, "getNotifies", "Exception");
		}
		return result;
	}

	public static List<String> getKeywords() {
		// Loads only while the cached list is empty, so a failed or empty load is retried on the
		// next call.
		if (keywords == null || keywords.size() <= 0) {
			try {
				String source = getSource(URLBuilder.getInstance().keywords());
				if (source != null && source.length() > 0) {
					ObjectJson<LinkedTreeMap<String, String>> jsonType = new Gson().fromJson(
							source,
							ObjectJson.getType(LinkedTreeMap.class));
					if (jsonType.getData().size() > 0) {
						// Only the first record's "keyword" value is read, and it is split on
						// commas.
						String keyString = jsonType.getData().get(0).get("keyword");
						keywords = new ArrayList<String>();
						boolean isIphoneContain = false;
						for (String s : keyString.split(",")) {
							s = s.trim();
							// Keeps only the first entry that mentions iphone in any letter case:
							// "iPhone 7, pop, iphone x" yields ["iPhone 7", "pop"].
							if (s.toLowerCase().contains("iphone")) {
								if(isIphoneContain){
									continue;
								}
								isIphoneContain = true;
							}
							keywords.add(s);
						}
					}
				}
			} catch (Exception ex) {
				Utils.LOG(ex, "getKeywords", "Exception: "
						+ URLBuilder.getInstance().keywords());
			}
		}
		return keywords;
	}

	public static List<Model> getMoreApps() {
		List<Model> result = new ArrayList<Model>();
		try {
			String source = getSource(URLBuilder.getInstance().moreApps());
			if (source != null && source.length() > 0) {
				ObjectJson<Model> json = new Gson().fromJson(source,
						ObjectJson.getType(Model.class));
				result.addAll(json.getData());
			}
		} catch (Exception ex) {
			// The log message includes the full URL so a failed request can be traced.
			Utils.LOG(ex, "getMoreApps", "Exception: "
					+ URLBuilder.getInstance().moreApps().url());
		}
		return result;
	}
}
