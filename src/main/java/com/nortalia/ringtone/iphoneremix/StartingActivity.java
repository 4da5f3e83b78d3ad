/*
 * Splash screen that waits about one second on a background thread and then hands over to
 * MainActivity. The static isWait flag stops onCreate and the following onResume from both
 * starting a timer. The static instance lets the timer, which has no activity reference, finish
 * whichever splash is current. finish launches MainActivity and clears both statics, so a later
 * splash starts a fresh wait.
 */
package com.nortalia.ringtone.iphoneremix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

public class StartingActivity extends Activity{

    /**
     * True from when a wait starts until the splash finishes; static so the timer task can read
     * and clear it.
     */
    public static boolean isWait=false;
    /**
     * Set in onCreate and cleared in finish, so the timer finishes only a splash that is still
     * alive.
     */
    private static StartingActivity instance;
    public static StartingActivity get(){
        return instance;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_starting);
        instance=this;
        System.out.println("onCreate isWait: "+isWait);
        // Starting here sets isWait, so the onResume that follows skips starting a second timer.
        if(!isWait){
            doWaitingToFinish();
        }
    }

    @Override
    protected void onResume() {
        System.out.println("onResume isWait: "+isWait);
        if(!isWait) {
            doWaitingToFinish();
        }
        super.onResume();
    }

    @Override
    public void finish() {
        // Every finish opens the home screen, whatever caused the finish.
        Intent i=new Intent(getApplicationContext(),MainActivity.class);
        // The new-task flag is required because the launch goes through the application context
        // rather than an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(i);
        instance=null;
        // Reset so a splash created later waits again instead of staying open.
        isWait=false;
        super.finish();
    }

    public static  void doWaitingToFinish(){
        isWait=true;
        AsyncTask<Void, Void, Void> startingTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                System.out.println("onPreExecute isWait: "+isWait);
            }

            @Override
            protected Void doInBackground(Void... arguments) {
                try {
                    // The splash delay is this one-second sleep; an interruption only shortens it.
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void object) {
                // Null once the splash has already finished, in which case nothing is done and
                // finish has already cleared isWait.
                if (StartingActivity.get() != null) {
                    StartingActivity.get().finish();
                    isWait=false;
                }
            }
        };
        // Runs on the thread pool so the wait does not queue behind other tasks on the default
        // serial executor.
        startingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
