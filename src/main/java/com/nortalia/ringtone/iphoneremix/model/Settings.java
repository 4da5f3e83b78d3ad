/*
 * Describes one server configuration: server and notification-server addresses, a country, a
 * storage value, a default flag and a list of ringtones, all plain mutable properties.
 */
package com.nortalia.ringtone.iphoneremix.model;

import java.util.ArrayList;
import java.util.List;

public class Settings {
    private String server;
    private String serverNtf;
    private String country;
    private String storage;
    /**
     * New entries count as default until setDefault(false) is called.
     */
    private boolean isDefault = true;
    /**
     * Starts as an empty list. getRingtones hands out this same list, so callers can add to it
     * directly.
     */
    private List<Ringtone> ringtones = new ArrayList<>();

    /**
     * Argument order is server, serverNtf, storage, country, with country last, unlike the field
     * order.
     */
    public Settings(String server, String serverNtf, String storage, String country){
        this.country = country;
        this.server = server;
        this.storage = storage;
        this.serverNtf = serverNtf;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServerNtf() {
        return serverNtf;
    }

    public void setServerNtf(String serverNtf) {
        this.serverNtf = serverNtf;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public List<Ringtone> getRingtones() {
        return ringtones;
    }

    public void setRingtones(List<Ringtone> ringtones) {
        this.ringtones = ringtones;
    }
}
