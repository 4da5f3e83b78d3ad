/*
 * Pairs each assignment kind with string-resource ids for its success message (ok) and its error
 * message (nok). SET_TYPE reads these through getOk and getNok to pick the message for a result.
 */
package com.nortalia.ringtone.iphoneremix.newenum;

import com.nortalia.ringtone.iphoneremix.R;

public enum TOAST_SMS {
    RINGTONE(R.string.default_ringtone_success, R.string.default_ringtone_error),
    NOTIFICATION(R.string.default_notification_success, R.string.default_notification_error),
    ALARM(R.string.default_alarm_success, R.string.default_alarm_error),
    CONTACT(R.string.default_contact_success, R.string.default_contact_error),
    DOWNLOAD(R.string.download_success, R.string.download_error);
    private int ok = 0, nok = 0;

    TOAST_SMS(int OK, int NOK) {
        this.ok = OK;
        this.nok = NOK;
    }

    public int getNok() {
        return nok;
    }

    public int getOk() {
        return ok;
    }
}
