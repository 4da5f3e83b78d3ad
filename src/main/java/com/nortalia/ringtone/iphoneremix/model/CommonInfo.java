/*
 * Mutable holder of shared settings: a wait time, a last-update timestamp, a notification-server
 * string and a native-support flag, each read and written through plain getters and setters.
 */
package com.nortalia.ringtone.iphoneremix.model;

public class CommonInfo {

    /**
     * These defaults stay in place until a setter overwrites them; lastUpdate is boxed, so its
     * setter can store null.
     */
    private int awaitSend = 60;
    private Long lastUpdate = 1457836462781L;
    private String serverNtf = "";
    private boolean supportNative = false;

    public int getAwaitSend() {
        return awaitSend;
    }

    public void setAwaitSend(int awaitSend) {
        this.awaitSend = awaitSend;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getServerNtf() {
        return serverNtf;
    }

    public void setServerNtf(String serverNtf) {
        this.serverNtf = serverNtf;
    }

    public boolean isSupportNative() {
        return supportNative;
    }

    public void setSupportNative(boolean supportNative) {
        this.supportNative = supportNative;
    }
}
