/*
 * Plays one ringtone at a time through a single shared MediaPlayer and keeps a list row's progress
 * bar and status icon in step with playback. play first runs beforePlay, which stops or resets any
 * current ring, takes the new views and picks a source path. It then prepares the player
 * asynchronously, and start, listener callbacks and progress polling happen in the prepared
 * callback. Completion, errors and reset all return the views to normal through stop. Registered
 * OnPlayRingStateListeners hear each transition, and a play counter decides when an interstitial
 * ad is requested.
 */
package com.nortalia.ringtone.iphoneremix;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nortalia.ringtone.iphoneremix.listener.EventListener;
import com.nortalia.ringtone.iphoneremix.model.Ringtone;
import com.nortalia.ringtone.iphoneremix.model.Ringtone.Status;
import com.nortalia.ringtone.iphoneremix.request.URLBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ThePlayer {

	/**
	 * Created lazily by getInstances; since the constructor is private, every user of the class
	 * shares this one player, its views and its listeners.
	 */
	private static ThePlayer instances = null;
	private Ringtone ringPlaying;
	private ProgressBar progressBarTiming;
	private ImageView imgIconStatus;
	private Context context;
	private final int MAX_LISTEN = 7;
	private final Handler handler = new Handler();
	private int playConter = 0;
	private String path;
	
	private Runnable progressUpdate;
	/**
	 * Id of the ring in hand, or -1 when there is none; getRowID returns the same value.
	 */
	private long currentPos;
	private List<EventListener<Ringtone>> playEventListeners;
	private boolean isPlay;
	
	private Utils.TabPosition tabPossion;
	private List<OnPlayRingStateListener> onPlayRingStateListeners = new ArrayList<OnPlayRingStateListener>();
	/**
	 * Index of a row still loading, -1 when none; completion, error, failed setup and reset all
	 * set it back to -1.
	 */
	private Integer indexLoading = -1;
	private int mediaFileLengthInMilliseconds;
	private MediaPlayer mPlayer;

	private ThePlayer() {
		currentPos = -1;
		playEventListeners = new ArrayList<EventListener<Ringtone>>();
		isPlay = false;
		
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// onStop runs before reset because reset sets ringPlaying to null, so listeners
				// still receive the ring that finished.
				for (OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
					onPlayRingStateListener.onStop(ringPlaying);
				}
				reset();
				setIndexLoading(-1);
			}
		});
	}

	public static ThePlayer getInstances() {
		if (instances == null) {
			instances = new ThePlayer();
		}
		return instances;
	}
	
	public void setOnPlayRingStateListener(OnPlayRingStateListener onPlayRingStateListener) {
		onPlayRingStateListeners.add(onPlayRingStateListener);
	}

	public void removeOnPlayRingStateListener(OnPlayRingStateListener onPlayRingStateListener) {
		onPlayRingStateListeners.remove(onPlayRingStateListener);
	}

	public void setContext(Context context){
		this.context = context;
	}

	public Utils.TabPosition getTabPosition() {
		return tabPossion;
	}

	public ThePlayer setTabPosition(Utils.TabPosition tab) {
		instances.tabPossion = tab;
		return this;
	}
	
	public boolean isPlaying() {
		return isPlay;
	}
	
	/**
	 * stop runs before the views are nulled, so the old row's bar is hidden and its icon restored
	 * while they are still held. The ring, views, loading index and position are then cleared for
	 * the next play.
	 */
	public void reset() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			mPlayer.stop();
		}
		stop();
		ringPlaying = null;
		progressBarTiming = null;
		imgIconStatus = null;
		indexLoading = -1;
		currentPos = -1;
	}
	
	public void activePhoneStateListener(Context context){
	}
	
	public long getPos() {
		return currentPos;
	}
	
	public void setCurrentPos(long currentPos) {
		this.currentPos = currentPos;
	}
	
	public long getRowID(){
		return getPos();
	}
	
	public Integer getIndexLoading() {
		return indexLoading;
	}

	public void setIndexLoading(Integer indexLoading) {
		this.indexLoading = indexLoading;
	}
	
	/**
	 * Order matters: the previous ring is reset or stopped while its views are still held, and
	 * only then are the new views taken. A null bar or icon leaves the earlier one in place.
	 */
	private void beforePlay(Ringtone ring, ProgressBar proBar, ImageView imgIconStatus, Context ctx) {
		context = ctx;
		if (mPlayer.isPlaying()) {
			reset();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			stop();
		}
		if (proBar != null)
			progressBarTiming = proBar;
		if (imgIconStatus != null)
			this.imgIconStatus = imgIconStatus;
		setCurrentPos(Long.valueOf(ring.id()));
		
		ringPlaying = ring;
		path = ring.getFile();
		// path becomes the ring's URL when there is no local file path, the ring is marked online,
		// or the local file does not exist.
		if (Utils.isEmpty(path) || ring.isOnline()) {
			path = ring.isOnline(true).getUrl();
		} else {
			File file = new File(path);
			if (!file.exists()) {
				path = ring.isOnline(true).getUrl();
			}
		}
		
		for (OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
			onPlayRingStateListener.onBeforePlay(ring);
		}
	}
	
	/**
	 * Success is reported only later, from onPrepared. If setDataSource or prepareAsync throws,
	 * listeners get onStop and a toast is shown on the UI thread.
	 */
	public synchronized void play(final Ringtone ringtone, final Activity activity, ProgressBar proBar, 
			final ImageView imgIconStatus) {
		Utils.LOG("Ringtone", "Playing " + ringtone.toString());
		beforePlay(ringtone, proBar, imgIconStatus, activity);
		try {
			// The shared player must go back to its idle state before a new data source can be
			// set.
			mPlayer.reset();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Online rings stream from a download URL built from path; local ones open path as a
			// Uri with the context stored by beforePlay.
			if (ringtone.isOnline()) {
				mPlayer.setDataSource(URLBuilder.getInstance().download().with(path).url());
			} else {
				mPlayer.setDataSource(context, Uri.parse(path));
			}
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					
					for (OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
						onPlayRingStateListener.onPlay(ringPlaying);
					}
					
					isPlay = true;
					// Duration is read once here and used as the divisor for every progress
					// percentage.
					mediaFileLengthInMilliseconds = mPlayer.getDuration();
					setImageBackground(Status.PLAY);
					showProgressbar(progressBarTiming);
					primarySeekBarProgressUpdater();
					
					// With the count starting at 0, seven prepared plays raise it to 7; the eighth
					// sees 7 >= 7, resets it to 0 and requests the ad.
					if (playConter >= MAX_LISTEN) {
						playConter =0;
						/*
						 * Support show advertisement
						 */
						try {
							MainApplication.get().showMInterstitialAd();
						} catch (Exception e) {
							Utils.LOG(getClass().getName(), "Failed to show interstitialAd: ", e);
						}
					}else{
						playConter++;
					}
				}
			});
			
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					setIndexLoading(-1);
					// The ring will not play: the listeners and the row go back to normal.
					for (OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
						onPlayRingStateListener.onStop(ringPlaying);
					}
					stop();
					return true;
				}
			});
			// Returns at once; onPrepared or onError fires later.
			mPlayer.prepareAsync();
		} catch (Exception ex) {
			setIndexLoading(-1);
			for (OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
				onPlayRingStateListener.onStop(ringPlaying);
			}
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "Play error", Toast.LENGTH_SHORT).show();
				}
			});
			Utils.LOG(ex, "Ringtone", "Media play error");
		}
	}

	/**
	 * pauseResume raises playConter on resume, so a pause followed by a resume leaves the count
	 * unchanged.
	 */
	public void pause() {
		playConter--;
		if (ringPlaying != null) {
			ringPlaying.status(Status.PAUSE);
		}
		mPlayer.pause();
		for (OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
			onPlayRingStateListener.onPause(ringPlaying);
		}
		setImageBackground(Status.PAUSE);
	}

	/**
	 * Pauses if the player is running; otherwise resumes the current ring from where it paused and
	 * restarts progress polling.
	 */
	public void pauseResume() {
		isPlay =  true;
		if (mPlayer.isPlaying()) {
			pause();
		} else {
			playConter++;
			if (ringPlaying != null) {
				ringPlaying.status(Status.PLAY);
			}
			mPlayer.start();
			primarySeekBarProgressUpdater();
			setImageBackground(Status.PLAY);
		}
	}

	/**
	 * Only updates flags, views and the ring's status; it never calls the MediaPlayer, so reset
	 * pauses and stops the player itself before calling this.
	 */
	public void stop() {
		isPlay = false;
		hideProgressBar(progressBarTiming);
		setImageBackground(Status.NORMAL);
		if (ringPlaying != null) {
			ringPlaying.status(Status.NORMAL);
		}
	}

	/**
	 * Swaps in new views for later icon and progress updates without touching playback.
	 */
	public void setChangeView(ProgressBar barTiming, ImageView imgIcon) {
		imgIconStatus = imgIcon;
		progressBarTiming = barTiming;
	}
		
	/**
	 * Percent is position over duration times 100: at 3000 ms of a 12000 ms ring, 3000/12000 =
	 * 0.25, so the bar shows 25. While playing, it reposts one reused task 1 ms later, so polling
	 * ends on its own once playback stops or pauses.
	 */
	private void primarySeekBarProgressUpdater() {
		if (progressBarTiming!= null) {
			final int valueProgress = (int) ((((float) mPlayer.getCurrentPosition()
				/ (float) mediaFileLengthInMilliseconds)) * 100);
			progressBarTiming.setProgress(valueProgress);
		}
		if (mPlayer.isPlaying()){
			if (progressUpdate == null) {
				progressUpdate = new RunnableRingTone(this);
			}
			handler.postDelayed(progressUpdate, 1);
		}
	}

	private void showProgressbar(final ProgressBar progress) {
		if (progress != null){
			progress.setVisibility(View.VISIBLE);
		}
		else{
			Utils.LOG("Ringtone", "showProgressbar: progress is null");
		}
	}

	private void hideProgressBar(final ProgressBar progress){
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}else{
			Utils.LOG("Ringtone", "hideProgressBar: progress is null");
		}
	}

	/**
	 * Set image status
	 */
	public void setImageBackground(Status status) {
		// Does nothing without an icon view. PAUSE and PLAY get their own icons, and any other
		// status, null included, gets the normal one.
		if (imgIconStatus != null) {
			int source;
			if (Status.PAUSE.equals(status)) {
				source = R.drawable.icon_pause;
			}
			else if (Status.PLAY.equals(status)) {
				source = R.drawable.icon_playing;
			}else {
				source = R.drawable.icon_normal;
			}
			imgIconStatus.setBackgroundResource(source);
		}
	}

	public void addPlayEventListener(EventListener<Ringtone> playRingtone){
		playEventListeners.add(playRingtone);
	}
		
	/**
	 * Task posted by primarySeekBarProgressUpdater; each run calls that method again, which posts
	 * this same instance while the player keeps playing.
	 */
	private static class RunnableRingTone implements Runnable{

		private WeakReference<ThePlayer> mmWeak;
		private ThePlayer mmThePlayer;
		
		public RunnableRingTone(ThePlayer thePlayer) {
			mmWeak = new WeakReference<ThePlayer>(thePlayer);
			mmThePlayer = mmWeak.get();
		}
		
		@Override
		public void run() {
			mmThePlayer.primarySeekBarProgressUpdater();
		}
	}
	
	/**
	 * onPlay comes only after preparation succeeds. onStop is sent on completion, on a player
	 * error and when setup throws.
	 */
	public interface OnPlayRingStateListener {
		void onPause(Ringtone ringtone);
		
		void onBeforePlay(Ringtone ringtone);
		
		void onPlay(Ringtone ringtone);
		
		void onStop(Ringtone ringtone);
	}
}
