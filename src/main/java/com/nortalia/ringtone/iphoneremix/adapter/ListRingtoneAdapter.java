/*
 * Shows a list of ringtone rows, with a loading row wherever the list holds null. Each row has a
 * name, a play-state icon, a favorite button, an optional native ad and a popup of actions (phone,
 * sms, alarm, contact, download) that an arrow button expands. The adapter and its view holders
 * share openPopup, imgTaget and positionClickTarget to track which row's popup is open across
 * recycling. Scrolling near the end asks for more data once, until setLoadMoreDone(true) re-arms
 * it. An action copies the ringtone, registers it in the media store and applies it: local
 * ringtones do this directly, while online ones do it in an AsyncTask and a polling thread that
 * waits for ringUri.
 */
package com.nortalia.ringtone.iphoneremix.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortalia.ringtone.iphoneremix.BaseActivity;
import com.nortalia.ringtone.iphoneremix.ChooseContactActivity;
import com.nortalia.ringtone.iphoneremix.MainApplication;
import com.nortalia.ringtone.iphoneremix.R;
import com.nortalia.ringtone.iphoneremix.ThePlayer;
import com.nortalia.ringtone.iphoneremix.Utils;
import com.nortalia.ringtone.iphoneremix.fragment.ListRingtoneFragment;
import com.nortalia.ringtone.iphoneremix.listener.Event;
import com.nortalia.ringtone.iphoneremix.listener.EventListener;
import com.nortalia.ringtone.iphoneremix.model.Ringtone;
import com.nortalia.ringtone.iphoneremix.newenum.SET_TYPE;
import com.nortalia.ringtone.iphoneremix.reference.RingPreferences;
import com.nortalia.ringtone.iphoneremix.request.DownService;
import com.nortalia.ringtone.iphoneremix.request.URLBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handle Ringtone in list
 * 
 */
public class ListRingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ListRingtoneAdapter";
    /**
     * Static, so it is shared by every adapter instance; each listener gets an "updateDownload"
     * event whenever any adapter finishes downloading an online ringtone.
     */
    private static List<EventListener<Ringtone>> listenerList = new ArrayList<EventListener<Ringtone>>();
	private OnClickListFavoriteRingTone onClickListRingTone;
	/**
	 * Maps each popup button id to its action type; registerAction walks this map to tag and wire
	 * the buttons, and clickSetRingtone reads the type back from the tag.
	 */
	private static final SparseArray<SET_TYPE> allAction = new SparseArray<SET_TYPE>() {
		{
			append(R.id.phone, SET_TYPE.RINGTONE);
			append(R.id.sms, SET_TYPE.NOTIFICATION);
			append(R.id.alarm, SET_TYPE.ALARM);
			append(R.id.contact, SET_TYPE.CONTACT);
			append(R.id.download, SET_TYPE.DOWNLOAD);
		}
	};
	/**
	 * Marks that no popup is open; bound positions are never negative, so it never matches a row's
	 * tag.
	 */
	private static final int MY_NO_POSITION = -2;
	private RecyclerView recyclerView;
	private List<Ringtone> listModel;
	private final BaseActivity activity;
	private Utils.TabPosition tabPossion;
	private Typeface typeface;
	private static final int VIEW_TYPE_LOADING = 1;
	private static final int VIEW_TYPE_ITEM = 0;
	private OnLoadMoreListener mOnLoadMoreListener;
	/**
	 * Position of the row whose popup is open, or MY_NO_POSITION; onBindViewHolder compares it
	 * with each rebound row so the open state survives recycling.
	 */
	private int positionClickTarget = MY_NO_POSITION;
	/**
	 * Load more fires once the last visible row is within this many rows of the end: with 20 items
	 * and last visible row 15, 20 <= 15 + 5 holds.
	 */
	private int visibleThreshold = 5;
	private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Written by the AsyncTask's background thread and read by the polling thread and
     * onPostExecute, hence volatile.
     */
    private volatile Uri ringUri = null;
	/**
	 * Cleared by the scroll listener when it requests a page, so onLoadMore fires once per batch.
	 */
	private boolean loadMoreDone = true;
    /**
     * Read once from preferences when the adapter is built.
     */
    private boolean isSupportNative =false;
    
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

	/**
	 * Must be called with true after a page finishes loading, or no further load-more request is
	 * ever made.
	 */
	public void setLoadMoreDone(boolean loadMoreDone) {
		this.loadMoreDone = loadMoreDone;
	}

	public void setOnClickFavorite(OnClickListFavoriteRingTone click) {
		onClickListRingTone = click;
	}
	
	/**
	 * Adds to the static list, so the same listener can be added more than once and stays
	 * registered until removed.
	 */
	public void addUpdateEventListener(EventListener<Ringtone> listener){
		listenerList.add(listener);
	}

	/**
	 * Removes every occurrence of the listener, covering duplicate registrations.
	 */
	public static void removeUpdateEventListener(EventListener<Ringtone> listener){
		listenerList.removeAll(Collections.singleton(listener));
	}
	
    /**
     * The RecyclerView must already have a LinearLayoutManager, since it is cast below and used by
     * the scroll listener.
     */
    public ListRingtoneAdapter(BaseActivity activity, List<Ringtone> list, Utils.TabPosition tabposition, RecyclerView rv) {
		this.activity = activity;
		listModel = list;
		tabPossion = tabposition;
		// The font is loaded once here and reused for every bound row.
		typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/source-sans-pro.regular.ttf");
		recyclerView = rv;
        isSupportNative =  RingPreferences.getInstance().getBoolean("supportNative");

		final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				totalItemCount = linearLayoutManager.getItemCount();
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
				// Fires only when armed and a listener is set; e.g. 30 items with last visible row
				// 24 gives 30 <= 29, false, so nothing happens yet.
				if (loadMoreDone && mOnLoadMoreListener != null && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
					mOnLoadMoreListener.onLoadMore();
					loadMoreDone = false;
				}
			}
		});
	}
    
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

	@Override
	public int getItemViewType(int position) {
		// A null entry renders as the loading row; every other entry is a ringtone row.
		return listModel.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
	}
    
    /**
     * Hides the previously open popup v1, then opens v2 unless this click closed its own row's
     * popup, in which case nothing is left open.
     */
    private void setShow(View v1, View v2, boolean doubleclick) {
    	if (v1 != null) hidePopup(v1);
    	if (!doubleclick) {
    		openPopup = (LinearLayout) v2;
    		v2.setVisibility(View.VISIBLE);
    	} else openPopup = null;
    }
    
    private void hidePopup(View viewNeedHide) {
		viewNeedHide.setVisibility(View.GONE);
	}
    
    /**
     * Mirrors setShow for the arrow icons: the old arrow points down, and the new one points up
     * unless this click closed the popup.
     */
    private void setIconTaget(ImageView v1, ImageView v2, boolean doubleclick) {
    	if (v1 != null) v1.setImageResource(R.drawable.taget_down);
        if (!doubleclick) { 
			imgTaget = v2;
			v2.setImageResource(R.drawable.taget_up);
		} else imgTaget = null; 
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	// Stays null for any other type, but getItemViewType only produces these two.
    	RecyclerView.ViewHolder vh = null;
		if (viewType == VIEW_TYPE_ITEM) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_row, parent, false);
	        vh = new RingtoneViewHolder(view, this);
		} else if (viewType == VIEW_TYPE_LOADING) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
			vh = new LoadingViewHolder(view);
		}
        return vh;
    }

    @Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof RingtoneViewHolder) {
			final RingtoneViewHolder ringtoneViewHolder = (RingtoneViewHolder) holder;
	    	// The ringtone is stored on each clickable view's tag, so click handlers read the
	    	// bound item rather than a position that may have changed.
	    	final Ringtone ringtone = getItem(position);
			ringtoneViewHolder.nameRingtone.setText(ringtone.name());
			ringtoneViewHolder.nameRingtone.setTypeface(typeface);
			ringtoneViewHolder.nameRingtone.setTag(ringtone);
			ringtoneViewHolder.relativeLayout.setTag(ringtone);
			
			ringtoneViewHolder.favorite.setTag(R.id.id_set_tag_save_ringtone, ringtone);
			ringtoneViewHolder.phone.setTag(R.id.id_set_tag_save_ringtone, ringtone);
			ringtoneViewHolder.sms.setTag(R.id.id_set_tag_save_ringtone, ringtone);
			ringtoneViewHolder.contact.setTag(R.id.id_set_tag_save_ringtone, ringtone);
			ringtoneViewHolder.alarm.setTag(R.id.id_set_tag_save_ringtone, ringtone);
			ringtoneViewHolder.download.setTag(R.id.id_set_tag_save_ringtone, ringtone);
			
			// Shows the downloaded icon when the ringtone has a non-empty local file path.
			if (ringtone.getFile() != null && !ringtone.getFile().isEmpty())
				ringtoneViewHolder.download.setImageResource(R.drawable.downloaded);
			else ringtoneViewHolder.download.setImageResource(R.drawable.download);
			
			ringtoneViewHolder.layoutShowPopup.setTag(R.id.id_set_tag_save_ringtone, ringtone);
			// The bound position is kept on the arrow; setHideAndShowPopup, which runs next, and
			// the click handlers compare it with positionClickTarget.
			ringtoneViewHolder.btnTaget.setTag(Integer.valueOf(position));

			setHideAndShowPopup(position,ringtoneViewHolder);
			setShowFavorite(ringtone,ringtoneViewHolder);
	    	setHideAndShowProgess(position,ringtoneViewHolder,ringtone);

            // Shows an ad on ringtone rows at positions 5, 16, 27 and so on, e.g. 5 + 6 = 11 and
            // 11 % 11 == 0, but only with a network connection; otherwise the slot is hidden so a
            // recycled row drops its ad.
            if (isSupportNative() && ringtone.isRingtone() && position > 1 && (position + 6) % 11 == 0 && Utils.isNetworkConnected(activity)) {
                NativeExpressAdView nativeAd = ringtoneViewHolder.ads_layout.findViewById(R.id.adView);
                nativeAd.loadAd(new AdRequest.Builder().build());
                ringtoneViewHolder.ads_layout.setVisibility(View.VISIBLE);
            } else {
                ringtoneViewHolder.ads_layout.setVisibility(View.GONE);
            }
		} else if (holder instanceof LoadingViewHolder) { 
			LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
			loadingViewHolder.progress.setIndeterminate(true);
		}
	}

    private boolean isSupportNative() {

        return isSupportNative;
    }

    /**
     * A row counts as favorite if its model is flagged or its id appears in the stored favorite id
     * list; in the latter case the model flag is set true too.
     */
    private void setShowFavorite(Ringtone ringtone,RingtoneViewHolder ringtoneViewHolder) {
    	String dataFavorite = ListRingtoneFragment.getDataIdFavorite(activity);
    	List<String> listId = Utils.getListIdFavorite(dataFavorite);
		if (!ringtone.favorite() && !listId.contains(ringtone.id()))
			ringtoneViewHolder.favorite.setImageResource(R.drawable.favorite);
		else {
			ringtone.favorite(true);
			ringtoneViewHolder.favorite.setImageResource(R.drawable.favorited);
		}
    }

	/**
	 * Shows progress and the playing icon only if the player is playing this ringtone's id in this
	 * tab, then gives these views to the player so it updates the rebound row; otherwise it resets
	 * them for the reused holder.
	 */
	private void setHideAndShowProgess(int position,final RingtoneViewHolder ringtoneViewHolder ,Ringtone ring){
    	ThePlayer thePlayer = ThePlayer.getInstances();
		boolean check = false;
		if (tabPossion == thePlayer.getTabPosition())
			check = true;
		else check= false;

		if (thePlayer.isPlaying() && check && ring.id().equals(String.valueOf(thePlayer.getPos())) ) {
			ringtoneViewHolder.progressBar.setVisibility(View.VISIBLE);
			ringtoneViewHolder.imageViewStatusRing.setBackgroundResource(R.drawable.icon_playing);
			thePlayer.setChangeView(ringtoneViewHolder.progressBar, ringtoneViewHolder.imageViewStatusRing);
		} else {
			ringtoneViewHolder.progressBar.setVisibility(View.GONE);
			ringtoneViewHolder.imageViewStatusRing.setBackgroundResource(R.drawable.icon_normal);
		}
    }
	
	/**
	 * Reopens the popup on the row matching positionClickTarget and points openPopup and imgTaget
	 * at this holder's views, since the views that held them before may have been recycled.
	 */
	private void setHideAndShowPopup(int pos,final RingtoneViewHolder ringtoneViewHolder){
		int targetPosition = (Integer) ringtoneViewHolder.btnTaget.getTag();
		if ( positionClickTarget == targetPosition) {
			ringtoneViewHolder.layoutShowPopup.setVisibility(View.VISIBLE);
			ringtoneViewHolder.btnTaget.setImageResource(R.drawable.taget_up);
			openPopup = ringtoneViewHolder.layoutShowPopup;
			imgTaget = ringtoneViewHolder.btnTaget;
		} else  {
			ringtoneViewHolder.layoutShowPopup.setVisibility(View.GONE);
			ringtoneViewHolder.btnTaget.setImageResource(R.drawable.taget_down);
		}
	}
	
	/**
	 * With no list yet, the given list is adopted; otherwise it is appended in place and only the
	 * new range is announced. E.g. 20 rows plus 10 inserts positions 20 to 29 and scrolls to row
	 * 20.
	 */
	public void updateData(List<Ringtone> updateList) {
		if (listModel == null) {
			listModel = updateList;
			notifyDataSetChanged();
		} else {
			int oldSize = listModel.size();
			listModel.addAll(updateList);
			notifyItemRangeInserted(oldSize, updateList.size());
			recyclerView.scrollToPosition(oldSize);
		}
	}
	
	/**
	 * Replaces the whole list; a null list is ignored and the current one kept.
	 */
	public void setDataChange(List<Ringtone> newList) {
		if (newList != null) {
			listModel = newList;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		// Relies on listModel being non-null from the constructor or updateData.
		return listModel.size();
	} 

	public Ringtone getItem(int position) {
        return listModel.get(position);
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progress;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progressBar1);
        }
    }

	/*
	 * Set type (contact, ringtone, sms, alarm, download) and location show popup
	 */
    private void registerAction(LinearLayout layoutActions) {
		for (int i = 0; i < allAction.size(); i++) { //set popup
			regisetAction(layoutActions, allAction.keyAt(i), allAction.valueAt(i));
		} 
	}
	
	/**
	 * Each id in allAction must exist in the popup layout; the type goes on the button's tag so
	 * one shared listener serves all the buttons.
	 */
	private void regisetAction(LinearLayout layoutActions, int id, SET_TYPE type) {
		View v = layoutActions.findViewById(id);
		v.setTag(R.id.id_set_tag_save_type, type);
		v.setOnClickListener(clickSetRingtone);
	}
	
	/*
	 * set type (contact, ringtone, sms, alarm, download) action
	 */
	private View.OnClickListener clickSetRingtone = new View.OnClickListener() {
		// The type tag is set when the holder is created and the ringtone tag on each bind.
		public void onClick(View view) {
			SET_TYPE setType = (SET_TYPE) view.getTag(R.id.id_set_tag_save_type);
			Ringtone ringtone = (Ringtone) view.getTag(R.id.id_set_tag_save_ringtone);
			// Downloading a ringtone that already has its file only reports that it is downloaded.
			if (setType == SET_TYPE.DOWNLOAD && ringtone.checkDownloadFile()) {
				showToast(R.string.downloaded);
			} else setRingtone(ringtone, setType);
		};
	};
	
	/**
	 * Posts to the UI thread because it is also reached from the polling thread.
	 */
	private void showToast(final int toast){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
			}
		});	
	}
	
	/**
	 * Copies the ringtone with Utils.copyRing, deletes any media store row for the same path and
	 * inserts a new one. The chosen type's column is true and the other non-contact types' columns
	 * false: for ALARM only the alarm column is true, and for CONTACT all are false. Returns null
	 * if the copy fails or a step in the try throws before uri is set.
	 */
	private Uri getRingtoneUri(Ringtone ringtone, SET_TYPE setType) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		for (SET_TYPE type: SET_TYPE.values()) {
			if (type == SET_TYPE.CONTACT) continue;
			contentValues.put(type.getType(), type.getType().equals(setType.getType()));
		}
		contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri newUri = null;
		File newFile = Utils.copyRing(activity.getApplicationContext(), ringtone, setType);
		if (newFile != null) {
			// A downloaded copy's path is recorded on the model, so the row then shows the
			// downloaded icon.
			if (setType == SET_TYPE.DOWNLOAD) ringtone.setFile(newFile.getPath());
			Uri uri = null;
			try {
				contentValues.put(MediaStore.Audio.Media.ARTIST, "audio-provider.example");
				// from Android 10 the media store chooses the entry's file itself and refuses a path
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
					contentValues.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
				contentValues.put(MediaStore.MediaColumns.TITLE, newFile.getName());
				contentValues.put(MediaStore.MediaColumns.SIZE, newFile.length());
				// The content URI is chosen from the copied file's path.
				uri = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());
				// remove any earlier entry for the same file before inserting it again
				activity.getContentResolver().delete(
						uri,
						MediaStore.MediaColumns.DATA + "=?",
						new String[]{newFile.getAbsolutePath()});
			} catch (Exception e) {
				Utils.LOG(e, TAG, "Exception");
			}
			// The insert runs outside the try, so an exception from it reaches the caller.
			if (uri != null)
				newUri = activity.getContentResolver().insert(uri, contentValues);
		}
		return newUri;
	}
	
	/**
	 * Sets the system default for every type except DOWNLOAD, then reports success and shows an
	 * interstitial; a null URI only reports failure.
	 */
	private void processSetRingtone(Uri newUri, SET_TYPE setType) {
		if (newUri != null) {
			if (setType != SET_TYPE.DOWNLOAD)
			RingtoneManager.setActualDefaultRingtoneUri(activity, setType.getMediaType(), newUri);
			showToast(setType.getOk());
            MainApplication.get().showMInterstitialAd();
		} else showToast(setType.getNok());
	}
	
	/**
	 * Local ringtones are copied and applied directly on this thread; online ones are copied in
	 * the background while a separate thread polls for the result.
	 */
	private void setRingtone(final Ringtone ringtone, final SET_TYPE setType) {
			if (!ringtone.isOnline()) {
				Uri newUri = getRingtoneUri(ringtone, setType);
				if (setType == SET_TYPE.CONTACT) {
					chooseContactForRingtone(newUri);
				} else {
					processSetRingtone(newUri, setType);
				}
			}
			else {
				// Reset before starting, so the polling thread cannot act on a URI left over from
				// an earlier action.
				ringUri = null;
				activity.showWaitProgressBar();
				new AsyncTask<ObjectInput, Integer, Ringtone>() {
					@Override
					protected Ringtone doInBackground(ObjectInput... params) {
						ObjectInput objectInput = params[0];
						Ringtone r = objectInput.ringtone;
						ringUri = getRingtoneUri(r, objectInput.setType);
						return r;
					}
					@Override
					protected void onPostExecute(Ringtone ring) {
						activity.hideWaitProgressBar();
						// A failed copy leaves ringUri null, so the polling thread below applies
						// nothing: the error is told here and no download is recorded.
						if (ringUri == null) {
							showToast(setType.getNok());
							return;
						}
						if (setType == SET_TYPE.DOWNLOAD) {
							RingPreferences preferences = RingPreferences.getInstance();
							// Downloads are kept as strings in a preference set; each copy gets a
							// time-based id, an offline flag and index size + 1, so with 3 stored
							// entries the new one gets index 4.
							Set<String> downloadData = preferences.getStringSet("RINGTONE_CACHE_DATA", new HashSet<String>());
							downloadData.add(ring.clone()
									.id(String.valueOf(System.currentTimeMillis()))
									.isOnline(false)
									.setIndex(downloadData.size() + 1).toString());
							preferences.putStringSet("RINGTONE_CACHE_DATA", downloadData);
							Utils.downloadRingtones = null;
							// Every listener registered through any adapter learns of the new
							// download.
							for (EventListener<Ringtone> listener : listenerList) {
								listener.onEvent(new Event<Ringtone>("updateDownload", ring));
							}
						}
					}
				}.execute(new ObjectInput(ringtone, setType));
				// Checks ringUri up to 51 times, 300 ms apart (about 15 seconds); on the first
				// non-null value it applies the action, calls the server's download callback with
				// the ringtone id and stops. An interrupted sleep ends the wait.
				Thread thread = new Thread(){ //wait for the copied ringtone, apply it, then notify the server
					public void run() {
						try {
							for (int i = 0; i <= 50; i++) {
								if (ringUri != null) {
									if (setType == SET_TYPE.CONTACT) {
										chooseContactForRingtone(ringUri);
									} else {
										processSetRingtone(ringUri, setType);
									}
									DownService.getSource(URLBuilder.getInstance().download().callbackWith(
											ringtone.id()), false);
									break;
								} else {
									try {
										Thread.sleep(300);
									} catch (Exception e) {
										Utils.LOG(e, TAG, "Thread waiting error: ");
										break;
									}
								}
							}
						} catch (Exception e) {
							Utils.LOG(e, TAG, "InterruptedException error: ");
						}
					};
				};
				try {
					thread.start();
				} catch (Exception e) {
					Utils.LOG(e, TAG, "InterruptedException error: ");
				}
			}
	}
	
	/**
	 * Carries the ringtone and type into the AsyncTask's single parameter.
	 */
	private class ObjectInput {
		public SET_TYPE setType;
		public Ringtone ringtone;
		public ObjectInput(Ringtone ringtone, SET_TYPE setType) {
			this.ringtone = ringtone;
			this.setType = setType;
		}
	}
	
	/**
	 * Opens ChooseContactActivity with the media URI as its data, using request code 1 so the
	 * result goes to the activity's onActivityResult; it always returns true.
	 */
	private boolean chooseContactForRingtone(Uri newUri) {
		try {
			// Launch the Contacts and let the user choose who to assign this ringtone to
			final Intent intent = new Intent(Intent.ACTION_EDIT, newUri);
			intent.setClassName(R.class.getPackage().getName(), ChooseContactActivity.class.getName());
			activity.startActivityForResult(intent, 1);
		} catch (Exception e) {
			Utils.LOG(e, TAG, "Couldn't open Choose Contact window");
		}
		return true;
	}

	/**
	 * The open popup and its arrow, or null when none is open; the view holders read and reset
	 * these directly.
	 */
	private LinearLayout openPopup;
	private ImageView imgTaget;

	/**
	 * Binds one ringtone row's views and sends their clicks to playback, popup toggling or the
	 * favorite callback.
	 */
	public static class RingtoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		private TextView nameRingtone;
		private RelativeLayout relativeLayout;
		private ImageView imageViewStatusRing;
		private ProgressBar progressBar;
		private ImageView btnTaget;
		private ImageView phone;
		private ImageView sms;
		private ImageView alarm;
		private ImageView contact;
		private ImageView download;
		public ImageView favorite;

		private View ads_layout;
	
		private LinearLayout layoutShowPopup;
		private WeakReference<ListRingtoneAdapter> mmWeak;
		private ListRingtoneAdapter mmListRingtoneAdapter;

		public RingtoneViewHolder(View itemView, ListRingtoneAdapter listRingtoneAdapter) {
			super(itemView);
			mmWeak = new WeakReference<ListRingtoneAdapter>(listRingtoneAdapter);
			mmListRingtoneAdapter = mmWeak.get();

			relativeLayout = itemView.findViewById(R.id.layout_icon_left);
			nameRingtone = itemView.findViewById(R.id.name_ring);
			btnTaget = itemView.findViewById(R.id.btn_taget);
			phone = itemView.findViewById(R.id.phone);
			contact = itemView.findViewById(R.id.contact);
			sms = itemView.findViewById(R.id.sms);
			alarm = itemView.findViewById(R.id.alarm);
			download = itemView.findViewById(R.id.download);
			favorite = itemView.findViewById(R.id.favorite);
			progressBar = itemView.findViewById(R.id.progressBarTimeRingDetail);
			imageViewStatusRing = itemView.findViewById(R.id.icon_list_ringtone_status);
			ads_layout = itemView.findViewById(R.id.ads_layout);
			layoutShowPopup = itemView.findViewById(R.id.layout_show_popup);

			//set default favorite icon for favorite tab
			if ( mmListRingtoneAdapter.tabPossion == Utils.TabPosition.FAVORITE) {
				favorite.setImageResource(R.drawable.favorited);
			}

			btnTaget.setOnClickListener(this);
			nameRingtone.setOnClickListener(this);
			relativeLayout.setOnClickListener(this);
			// Every popup button gets the adapter's shared clickSetRingtone listener.
			mmListRingtoneAdapter.registerAction(layoutShowPopup); //set click actions of the popup
			favorite.setOnClickListener(this);
		}

        @Override
		public void onClick(View view) {
			final int viewId = view.getId();
			if (viewId == R.id.btn_taget) {
				actionClickTaget(view);
			} else if (viewId == R.id.name_ring || viewId == R.id.layout_icon_left) {
				actionClickNameAndIconLeft(view);
			} else if (viewId == R.id.favorite) {
				if (mmListRingtoneAdapter.onClickListRingTone != null) {
					Ringtone ringtone = (Ringtone) view.getTag(R.id.id_set_tag_save_ringtone);
					mmListRingtoneAdapter.onClickListRingTone.onClickItemRing(ringtone,this);
				}
			}
		}

		/**
		 * The player's tab is set first so setHideAndShowProgess later matches this tab. Clicking
		 * the ringtone that is playing pauses or resumes it; any other click plays the tapped
		 * ringtone with this row's progress views.
		 */
		private void actionClickNameAndIconLeft(View view) {
			ThePlayer thePlayer = ThePlayer.getInstances().setTabPosition(mmListRingtoneAdapter.tabPossion);
			// Closes a popup that is open on another row before playing.
			if (mmListRingtoneAdapter.openPopup != null
					&& ((Integer) btnTaget.getTag()).intValue() != mmListRingtoneAdapter.positionClickTarget) {
				mmListRingtoneAdapter.hidePopup(mmListRingtoneAdapter.openPopup);
				mmListRingtoneAdapter.positionClickTarget = MY_NO_POSITION;
				if(mmListRingtoneAdapter.imgTaget != null) {
					mmListRingtoneAdapter.imgTaget.setImageResource(R.drawable.taget_down);
				}
			}
			final Ringtone ringtone = (Ringtone) view.getTag();
			// The ringtone id must be numeric to be compared with the player's position.
			Long position = Long.valueOf(ringtone.id());
			if (position.longValue() == thePlayer.getPos() && thePlayer.isPlaying()) {
				thePlayer.pauseResume();
			} else {
				thePlayer.play(ringtone, mmListRingtoneAdapter.activity, progressBar, imageViewStatusRing);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Clicking the row whose popup is open closes it and clears the target; clicking another
		 * row opens its popup and closes the previous one.
		 */
		private void actionClickTaget(View view) {
			final int targetPosition = (Integer) view.getTag();
			boolean doubleClick = false;
			if (targetPosition == mmListRingtoneAdapter.positionClickTarget) {
				doubleClick = true;
				mmListRingtoneAdapter.positionClickTarget = MY_NO_POSITION;
			} else {
				mmListRingtoneAdapter.positionClickTarget = targetPosition;
			}
			mmListRingtoneAdapter.setIconTaget(mmListRingtoneAdapter.imgTaget,btnTaget, doubleClick);
			mmListRingtoneAdapter.setShow(mmListRingtoneAdapter.openPopup,layoutShowPopup,doubleClick);
		}
    }
    
    /**
     * Receives the bound ringtone and its holder when the favorite button is clicked, so the
     * caller can update the holder's favorite icon.
     */
    public interface OnClickListFavoriteRingTone {
		void onClickItemRing(Ringtone ringtone, RingtoneViewHolder holder);
	}
}
