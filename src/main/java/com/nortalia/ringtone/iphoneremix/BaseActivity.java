/*
 * Locks every screen built on it to portrait, lets the subclass build its layout through
 * afterOnCreate, and then ties a loading spinner to the shared player's play state. afterOnCreate
 * runs before the spinner lookup, so a subclass must call setContentView there. Otherwise the
 * spinner is not found and the show and hide calls do nothing. Each resume reports the concrete
 * class's simple name as a screen view.
 */
package com.nortalia.ringtone.iphoneremix;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.nortalia.ringtone.iphoneremix.model.Ringtone;

public abstract class BaseActivity extends AppCompatActivity{

    /**
     * Stays null when the layout has no view with this id, which is why both show and hide check
     * it first.
     */
    protected ProgressBar waitProgressBar;
    /**
     * Kept in a field so onDestroy can remove the same instance it registered.
     */
    private ThePlayer.OnPlayRingStateListener playRingStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before the findViewById below, because the subclass sets the content view
        // here.
        afterOnCreate(savedInstanceState);
        waitProgressBar=findViewById(R.id.progress_bar_loading);
        // Every activity built on this class registers its own handlers on the shared player, so
        // the spinner follows the ring's play state. The player outlives the activity, so
        // onDestroy takes them off again.
        ThePlayer.getInstances().setOnPlayRingStateListener(playRingStateListener = new ThePlayer.OnPlayRingStateListener() {
            @Override
            public void onBeforePlay(Ringtone ring) {
                // Only online rings show the spinner while they load. Play and stop hide it, and
                // pause leaves it as it is.
                if(ring.isOnline()){
                    showWaitProgressBar();
                }
            }

            @Override
            public void onPlay(Ringtone ring) {
                hideWaitProgressBar();
            }

            @Override
            public void onPause(Ringtone ring) {
            }

            @Override
            public void onStop(Ringtone ring) {
                hideWaitProgressBar();
            }
        });
    }

    public void showWaitProgressBar(){
        if(waitProgressBar!=null){
            waitProgressBar.setVisibility(View.VISIBLE);
        }
    }
    public void hideWaitProgressBar(){
        if(waitProgressBar!=null){
            waitProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.get().trackScreenView(this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the player holds no handler that points at a
        // destroyed activity.
        ThePlayer.getInstances().removeOnPlayRingStateListener(playRingStateListener);
        super.onDestroy();
    }

    protected abstract void afterOnCreate(Bundle savedInstanceState);
}
