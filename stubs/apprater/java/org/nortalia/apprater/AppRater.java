/*
 * Replacement for the maker's rating library: the dialog shown on leaving, asking to rate the
 * app, offering the maker's other apps, or exiting.
 */
package org.nortalia.apprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.nortalia.apprater.model.Model;
import org.nortalia.apprater.model.RaterModel;
import org.nortalia.apprater.request.HttpRequestApps;

import java.util.ArrayList;
import java.util.List;

public class AppRater {

    public static final String KEY_RATED = "apprater_rated";
    private final RaterModel raterModel;

    private AppRater(RaterModel raterModel) {
        this.raterModel = raterModel;
    }

    public static AppRater newAppRate(RaterModel raterModel) {
        return new AppRater(raterModel);
    }

    public void showRateAlertDialog() {
        final Context context = raterModel.getContext();
        new AlertDialog.Builder(context)
                .setTitle(R.string.apprater_title)
                .setMessage(R.string.apprater_message)
                .setPositiveButton(R.string.apprater_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        raterModel.getSharedPreferences().edit().putBoolean(KEY_RATED, true).apply();
                        openLink(context, "market://details?id=" + context.getPackageName());
                    }
                })
                .setNeutralButton(R.string.apprater_more_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMoreApps();
                    }
                })
                .setNegativeButton(R.string.apprater_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    private void showMoreApps() {
        new AsyncTask<String, Void, List<Model>>() {
            @Override
            protected List<Model> doInBackground(String... url) {
                try {
                    String json = HttpRequestApps.getString(HttpRequestApps.sendGetInputStream(url[0]));
                    return new Gson().<Apps>fromJson(json, new TypeToken<Apps>() {
                    }.getType()).data;
                } catch (Exception e) {
                    return new ArrayList<Model>();
                }
            }

            @Override
            protected void onPostExecute(final List<Model> models) {
                final Context context = raterModel.getContext();
                GridView grid = new GridView(context);
                grid.setNumColumns(GridView.AUTO_FIT);
                grid.setColumnWidth(240);
                grid.setAdapter(new GrildViewMoreAppAdapter(raterModel, models, raterModel.getStoreData()));
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final Model model = models.get(position);
                        if (!RateUtils.isEmpty(model.getmLink())) {
                            openLink(context, model.getmLink());
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    HttpRequestApps.getString(HttpRequestApps.sendGetInputStream(
                                            String.format(raterModel.getRequestAppUrl(), model.getId())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                });
                new AlertDialog.Builder(context).setTitle(R.string.apprater_more_apps).setView(grid).show();
            }
        }.execute(raterModel.getMoreAppUrl());
    }

    private static void openLink(Context context, String link) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static class Apps {
        List<Model> data = new ArrayList<Model>();
    }
}
