/*
 * Top-level shape of a settings document: a list of Settings entries plus one CommonInfo. getType
 * supplies the Gson Type used to parse it.
 */
package com.nortalia.ringtone.iphoneremix.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonSetting {

    private List<Settings> ServerInfo;
    private CommonInfo commonInfo;

    /**
     * The anonymous TypeToken subclass captures JsonSetting as a reflective Type for Gson.
     */
    public static Type getType() {
        return new TypeToken<JsonSetting>() {
        }.getType();
    }

    public List<Settings> getServerInfo() {
        return ServerInfo;
    }

    public void setServerInfo(List<Settings> serverInfo) {
        ServerInfo = serverInfo;
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }
}
