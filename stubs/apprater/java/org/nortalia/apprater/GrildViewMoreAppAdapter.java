/*
 * Replacement for the maker's rating library: the more-apps grid, a cell an app with its icon
 * (fetched from the storage server) and its name, tagged with its Model.
 */
package org.nortalia.apprater;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.nortalia.apprater.model.Model;
import org.nortalia.apprater.model.RaterModel;
import org.nortalia.apprater.request.HttpRequestApps;

import java.io.InputStream;
import java.util.List;

public class GrildViewMoreAppAdapter extends BaseAdapter {

    private static final int ICON_SIZE = 96;
    private final List<Model> models;
    private final String storage;

    public GrildViewMoreAppAdapter(RaterModel raterModel, List<Model> models, String storage) {
        this.models = models;
        this.storage = storage;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Model getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return models.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(parent.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE));
            TextView name = new TextView(parent.getContext());
            name.setGravity(Gravity.CENTER);
            cell.addView(name);
        }
        Model model = getItem(position);
        cell.setTag(R.id.id_set_itemmodel, model);
        ((TextView) cell.getChildAt(1)).setText(model.getmName());
        loadIcon((ImageView) cell.getChildAt(0), model);
        return cell;
    }

    private void loadIcon(final ImageView icon, final Model model) {
        icon.setImageBitmap(null);
        icon.setTag(model);
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... url) {
                try (InputStream in = HttpRequestApps.sendGetInputStream(url[0])) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // a recycled cell may show another app by now
                if (icon.getTag() == model) {
                    icon.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storage + model.getmIcon());
    }
}
