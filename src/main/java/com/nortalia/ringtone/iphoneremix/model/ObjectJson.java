/*
 * Generic holder that Gson fills from a response whose data field is a list. getType builds the
 * parameterized type that Gson needs, since a class literal can't carry T.
 */
package com.nortalia.ringtone.iphoneremix.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's list envelope: {"data": [...]}.
 */
public class ObjectJson<T> {

    /**
     * Starts as an empty list, so getData isn't null when the JSON has no data field.
     */
    private List<T> data = new ArrayList<T>();

    public List<T> getData() {
        return data;
    }

    public static Type getType(Class<?> itemClass) {
        return TypeToken.getParameterized(ObjectJson.class, itemClass).getType();
    }
}
