/*
 * Home screen: on creation it starts NotificationService, builds three tabs over a ViewPager,
 * applies a bold font to the tab labels and asks for storage write permission if it is not yet
 * granted. Selecting another tab stops a ring that is playing. Back moves one tab to the left, and
 * only on the first tab does it build and show the app rating dialog. finish clears Utils and
 * HttpRequest data before the activity closes, then removes the interstitial ad.
 */
package com.nortalia.ringtone.iphoneremix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortalia.ringtone.iphoneremix.adapter.TabAdapter;
import com.nortalia.ringtone.iphoneremix.reference.RingPreferences;
import com.nortalia.ringtone.iphoneremix.request.HttpRequest;
import com.nortalia.ringtone.iphoneremix.request.URLBuilder;
import com.nortalia.ringtone.iphoneremix.service.NotificationService;

import org.nortalia.apprater.AppRater;
import org.nortalia.apprater.model.RaterModel;

public class MainActivity extends BaseActivity {

    private TabLayout tabLayout;

    /**
     * Request code sent with the storage permission request; the permission result is reported
     * with this same value.
     */
    private final static int REQUEST_WRITE_STORAGE = 112;

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_ringtones);

        Intent intent = new Intent(this, NotificationService.class);
        // Started on every creation of this activity, not only on first launch.
        startService(intent);

        // The title array fixes the number and order of the tabs: ringtones, favorites, more apps.
        TabAdapter tabAdapter = new TabAdapter(getSupportFragmentManager(),getStringListTitleTab());
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(tabAdapter);

        tabLayout = findViewById(R.id.tablayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        changeTabsFont(tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Switching to another tab resets the shared player if it is playing, so a ring from the
        // previous page does not keep sounding.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ThePlayer player=ThePlayer.getInstances();
                if(player.isPlaying()){
                    player.reset();
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        boolean isPermission = true;
        // Any state other than granted, including denied, leads to the request below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            isPermission = false;
        }
        if (!isPermission) {
            // The request is shown while the activity is still being created, and any exception it
            // throws is printed and otherwise ignored.
            try {
                // WRITE_EXTERNAL_STORAGE
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the tab strip (the TabLayout's first child) and each tab view's children, and sets the
     * bold font on every TextView found. A missing font asset or a child that is not a ViewGroup
     * throws, and the exception is only printed, so the labels keep their default font.
     */
    private void changeTabsFont(TabLayout tabLayout) {
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/source-sans-pro.regular.ttf");

            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(typeface, Typeface.BOLD);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // The player is reset on every back press, whichever branch runs next.
        ThePlayer.getInstances().reset();
        // Position 0 or below, which includes -1 for no selection, shows the rating dialog instead
        // of closing directly. From tab 2, back moves to tab 1.
        if(tabLayout.getSelectedTabPosition()<=0){
            RaterModel raterModel= RaterModel.newRaterModel()
                    .moreAppUrl(URLBuilder.getInstance().moreApps().url())
                    .requestAppUrl(URLBuilder.getInstance().clickadvertis("%s").url())
                    .context(this)
                    .sharedPreferences(RingPreferences.getInstance().getSharedPreferences())
                    .storeData(URLBuilder.getInstance().getStorage());
            // The dialog is fed the more-apps URL, an ad click URL still holding a literal %s,
            // this context, the app's shared preferences and the stored data.
            AppRater app =AppRater.newAppRate(raterModel);
            app.showRateAlertDialog();
        }else{
            ViewPager viewPager = findViewById(R.id.viewpager);
            viewPager.setCurrentItem(tabLayout.getSelectedTabPosition() - 1);
        }
    }

    @Override
    public void finish() {
        // Cached data is cleared before super.finish, and the interstitial ad is removed only
        // after it.
        Utils.destroyData();
        HttpRequest.cleanCache();
        super.finish();
        MainApplication.get().removeInterstitialAd();
    }

    /**
     * Must stay in step with the pages TabAdapter provides, since each entry becomes one tab
     * label.
     */
    private String[] getStringListTitleTab(){
        return new String[]{getString(R.string.title_ringtone),getString(R.string.title_favorite),getString(R.string.more_app)};
    }

}
