/*
 * Data object that Gson fills from the server's JSON. It has an id that tells shown messages
 * apart, a title, message text and an optional link to open.
 */
package com.nortalia.ringtone.iphoneremix.model;

/**
 * One message of the notification server.
 */
public class Notify {

    /**
     * NotificationService keys its shown set, notification id and pending-intent request code on
     * this id.
     */
    private String id;
    private String title;
    private String message;
    private String link;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }
}
