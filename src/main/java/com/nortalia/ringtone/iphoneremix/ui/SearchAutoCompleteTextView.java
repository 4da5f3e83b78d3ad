package com.nortalia.ringtone.iphoneremix.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortalia.ringtone.iphoneremix.listener.Event;
import com.nortalia.ringtone.iphoneremix.listener.EventListener;

/**
 * The search field. It tells its listener of the keyboard's search, done and go actions (a
 * KeyEvent whose action is the IME action id) and of enter and delete (the key-down event, before
 * the key changes the text); the event's type is the field's text. The loading indicator shows
 * while suggestions are fetched.
 */
public class SearchAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private EventListener<KeyEvent> eventListener;
    private ProgressBar loadingIndicator;

    public SearchAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO) {
                    sendEvent(new KeyEvent(actionId, KeyEvent.KEYCODE_UNKNOWN));
                    return true;
                }
                return false;
            }
        });
    }

    public void setEventListener(EventListener<KeyEvent> eventListener) {
        this.eventListener = eventListener;
    }

    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DEL) {
            sendEvent(event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sendEvent(KeyEvent event) {
        if (eventListener != null) {
            eventListener.onEvent(new Event<KeyEvent>(getText().toString(), event));
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        super.performFiltering(text, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
}
