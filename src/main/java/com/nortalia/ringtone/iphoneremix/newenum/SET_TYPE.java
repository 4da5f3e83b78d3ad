/*
 * Lists the kinds of sound assignment. Each ties a preference key, a media type, a target folder
 * name, success and error messages from TOAST_SMS, and a short code.
 */
package com.nortalia.ringtone.iphoneremix.newenum;

import android.media.RingtoneManager;
import android.os.Environment;

public enum SET_TYPE {
    RINGTONE("is_ringtone", RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, TOAST_SMS.RINGTONE, "ring"),
    NOTIFICATION("is_notification", RingtoneManager.TYPE_NOTIFICATION, "notifications", TOAST_SMS.NOTIFICATION, "ntf"),
    ALARM("is_alarm", RingtoneManager.TYPE_ALARM, "alarms", TOAST_SMS.ALARM, "alm"),
    /**
     * CONTACT and DOWNLOAD reuse the is_ringtone key and carry 10000 as media type, which is not
     * one of the RingtoneManager type constants.
     */
    CONTACT("is_ringtone", 10000, Environment.DIRECTORY_RINGTONES, TOAST_SMS.CONTACT, "cont"),
    DOWNLOAD("is_ringtone", 10000, "Download", TOAST_SMS.DOWNLOAD, "down");

    private String type;
    private int media_type = 0;
    private TOAST_SMS toast_sms;
    private String folder;
    private String shortName;

    SET_TYPE(String type, int media_type, String folder, TOAST_SMS toast, String shortName) {
        this.type = type;
        this.media_type = media_type;
        this.toast_sms = toast;
        this.folder = folder;
        this.shortName = shortName;
    }

    public String getType() {
        return type;
    }

    public String getValueType(){
        // Strips the is_ prefix: ALARM gives "alarm", while RINGTONE, CONTACT and DOWNLOAD all
        // give "ringtone".
        return type.replace("is_", "");
    }

    public int getMediaType() {
        return media_type;
    }

    /**
     * The resource ids come from the linked TOAST_SMS constant.
     */
    public int getNok() {
        return toast_sms.getNok();
    }

    public int getOk() {
        return toast_sms.getOk();
    }

    public String getFolder() {
        return folder;
    }

    public String shortName() {
        return shortName;
    }
}
