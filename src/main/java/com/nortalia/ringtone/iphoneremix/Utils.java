/*
 * Static helpers for the app: string and network checks, logging wrappers, and small text files in
 * the app's private storage, where favorites are kept as JSON. It also loads the ring lists from
 * three sources: the bundled asset, the downloaded set stored in preferences, and the server
 * through DownService. The downloaded and asset lists are cached in static fields after their
 * first load, and destroyData clears both. copyRing writes a ring's audio into the public folder
 * for a set type.
 */
package com.nortalia.ringtone.iphoneremix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.nortalia.ringtone.iphoneremix.model.Ringtone;
import com.nortalia.ringtone.iphoneremix.newenum.SET_TYPE;
import com.nortalia.ringtone.iphoneremix.reference.RingPreferences;
import com.nortalia.ringtone.iphoneremix.request.DownService;
import com.nortalia.ringtone.iphoneremix.request.URLBuilder;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.nortalia.apprater.request.HttpRequestApps;

public class Utils {

    /**
     * A tab fragment's tab_position argument is compared with ordinal(), so reordering these
     * values changes which tab each one names.
     */
    public enum TabPosition {
        LISTRINGTONE, FAVORITE, MOREAPP
    }

    private static final String TAG = "Utils";
    public static final String RINGTONE_ASSET = "ringtones.json";
    public static final String FILE_SAVE_FAVORITE = "ringtone_favorite.json";

    /**
     * The downloaded rings, rebuilt from RINGTONE_CACHE_DATA by dataDownloaded when null.
     */
    public static List<Ringtone> downloadRingtones = null;
    /**
     * Cached only after a successful read; a failed read returns a new empty list and is tried
     * again on the next call.
     */
    private static List<Ringtone> assetRingtones = null;

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Logs at debug level. The overloads that take an exception log at error level, and the last
     * one uses this class's tag.
     */
    public static void LOG(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LOG(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static void LOG(Exception e, String tag, String msg) {
        Log.e(tag, msg, e);
    }

    public static void LOG(Exception e, String msg) {
        Log.e(TAG, msg, e);
    }

    /**
     * ",12,40," gives [12, 40]; empty parts are skipped.
     */
    public static List<String> getListIdFavorite(String data) {
        List<String> ids = new ArrayList<String>();
        if (!isEmpty(data)) {
            // split keeps leading empty parts, and the trim check below drops them along with
            // blank parts. For example, " 7 , ,9" gives [7, 9]. Duplicates are kept.
            for (String id : data.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    /**
     * The text of one of the app's own files, "" when it is absent or unreadable.
     */
    public static String readTxtFileCache(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            // An absent file and an unreadable one both give "", so callers can't tell them apart
            // from an empty file.
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            return HttpRequestApps.getString(in);
        } catch (Exception e) {
            LOG(e, TAG, "readTxtFileCache " + fileName);
            return "";
        }
    }

    public static boolean writeFileCache(Context context, String fileName, String data) {
        // MODE_PRIVATE truncates an existing file, so each call replaces the whole content. A null
        // data throws inside the try and so returns false.
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            LOG(e, TAG, "writeFileCache " + fileName);
            return false;
        }
    }

    public static List<Ringtone> getRingtoneFavorite(Context context) {
        String data = readTxtFileCache(context, FILE_SAVE_FAVORITE);
        // An empty or absent file, or JSON that parses to null, gives a new empty list instead of
        // null.
        List<Ringtone> list = isEmpty(data) ? null : new Gson().<List<Ringtone>>fromJson(data, Ringtone.getListType());
        return list == null ? new ArrayList<Ringtone>() : list;
    }

    public static boolean saveRingtoneFavorite(Context context, List<Ringtone> list) {
        return writeFileCache(context, FILE_SAVE_FAVORITE, new Gson().toJson(list, Ringtone.getListType()));
    }

    /**
     * The rings recorded in RINGTONE_CACHE_DATA, in their index order.
     */
    public static List<Ringtone> dataDownloaded() {
        // The list is rebuilt only while the field is null. Later changes to RINGTONE_CACHE_DATA
        // are not seen until destroyData or an assignment of null resets it.
        if (downloadRingtones == null) {
            List<Ringtone> list = new ArrayList<Ringtone>();
            Gson gson = new Gson();
            // Each set entry is one ring's JSON. The set has no order, which is why the list is
            // sorted by index below.
            for (String json : RingPreferences.getInstance().getStringSet("RINGTONE_CACHE_DATA", new HashSet<String>())) {
                list.add(gson.<Ringtone>fromJson(json, Ringtone.getType()));
            }
            Collections.sort(list, new Comparator<Ringtone>() {
                @Override
                public int compare(Ringtone a, Ringtone b) {
                    return a.getIndex().compareTo(b.getIndex());
                }
            });
            downloadRingtones = list;
        }
        return downloadRingtones;
    }

    public static List<Ringtone> loadRingtoneFromAsset(Context ctx) {
        if (assetRingtones == null) {
            try (Reader reader = new InputStreamReader(ctx.getAssets().open(RINGTONE_ASSET), "UTF-8")) {
                assetRingtones = new Gson().fromJson(reader, Ringtone.getListType());
            } catch (Exception e) {
                LOG(e, TAG, "loadRingtoneFromAsset");
                return new ArrayList<Ringtone>();
            }
        }
        return assetRingtones;
    }

    /**
     * The server's newest rings then its most downloaded; both go through HttpRequest's cache.
     */
    public static List<Ringtone> loadRingtoneFromCached(Context ctx) {
        // Newest rings first, then the most downloaded; a ring in both lists appears twice, since
        // nothing removes duplicates.
        List<Ringtone> list = new ArrayList<Ringtone>(DownService.topnewRingtone());
        list.addAll(DownService.topdownRingtone());
        return list;
    }

    /**
     * Copies the ring's audio into the public folder of the type, from its downloaded file when
     * it has one, else from the server. Null when that fails.
     */
    public static File copyRing(Context context, Ringtone ring, SET_TYPE type) {
        File folder = Environment.getExternalStoragePublicDirectory(type.getFolder());
        // Only word characters, spaces and hyphens are kept, then the type's short name is added.
        // For a type whose shortName() is "rt", "Love: Me!" becomes "Love Me_rt.mp3".
        File target = new File(folder, ring.name().replaceAll("[^\\w -]", "") + "_" + type.shortName() + ".mp3");
        // The result of mkdirs is ignored. If the folder can't be made, opening the target fails,
        // and the catch returns null.
        folder.mkdirs();
        // Uses the local file when checkDownloadFile reports one. Otherwise the audio streams from
        // the download endpoint, with the ring's URL as its path parameter.
        try (InputStream in = ring.checkDownloadFile() ? new FileInputStream(ring.getFile())
                : HttpRequestApps.sendGetInputStream(URLBuilder.getInstance().download().with(ring.getUrl()).url());
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (Exception e) {
            LOG(e, TAG, "copyRing " + ring.name());
            // Removes a partly written target, so a failed copy leaves no truncated file behind.
            target.delete();
            return null;
        }
    }

    public static void destroyData() {
        // After this, the next dataDownloaded or loadRingtoneFromAsset call reloads from its
        // source.
        downloadRingtones = null;
        assetRingtones = null;
    }
}
