/*
 * Replacement for the maker's rating library: one app of the server's more-apps list.
 */
package org.nortalia.apprater.model;

public class Model {

    private int id;
    private String mName;
    private String mLink;
    private String mIcon;

    public int getId() {
        return id;
    }

    public String getmName() {
        return mName;
    }

    public String getmLink() {
        return mLink;
    }

    public String getmIcon() {
        return mIcon;
    }
}
