/*
 * Singleton that holds three base addresses: the main server, storage and the notification server.
 * It builds endpoint URLs by appending a path name to a base, so each base must end with its
 * separator. Every endpoint call returns a new Query, whose parameters build up in call order.
 * Until setServers runs, the bases are empty and URLs are bare paths such as "topnew".
 */
package com.nortalia.ringtone.iphoneremix.request;

import java.net.URLEncoder;

/**
 * The server's endpoints, on the servers that MainApplication chose from the settings.
 */
public class URLBuilder {

    private static URLBuilder instance;
    private String server = "";
    private String storage = "";
    private String serverNtf = "";

    public static synchronized URLBuilder getInstance() {
        if (instance == null) {
            instance = new URLBuilder();
        }
        return instance;
    }

    public void setServers(String server, String storage, String serverNtf) {
        // Replaces all three bases at once. A Query made earlier keeps the endpoint text it was
        // built with.
        this.server = server;
        this.storage = storage;
        this.serverNtf = serverNtf;
    }

    public String getDomain() {
        return server;
    }

    public String getStorage() {
        return storage;
    }

    public MakeURL topnew() {
        return new Query(server + "topnew", null);
    }

    public MakeURL topdown() {
        return new Query(server + "topdown", null);
    }

    public MakeURL keywords() {
        return new Query(server + "keywords", null);
    }

    public MakeURL moreApps() {
        return new Query(server + "moreapps", null);
    }

    public MakeURL clickadvertis(String id) {
        // With base S, clickadvertis("5") gives S + "click?id=5"; the id is not URL-encoded.
        return new Query(server + "click", "id").with(id);
    }

    public Query search() {
        return new Query(server + "search", "key");
    }

    public Query suggestion() {
        return new Query(server + "suggestion", "key");
    }

    public Query download() {
        return new Query(server + "download", "path");
    }

    public Query notifies() {
        // Uses the notification base, not the main server.
        return new Query(serverNtf + "notifies", null);
    }

    /**
     * An endpoint and its query, built a parameter at a time; with() sets the endpoint's main one.
     */
    public class Query extends MakeURL {
        private final StringBuilder url;
        /**
         * Null for endpoints built without a main parameter.
         */
        private final String mainParam;

        private Query(String endpoint, String mainParam) {
            this.url = new StringBuilder(endpoint);
            this.mainParam = mainParam;
        }

        private Query param(String name, Object value) {
            // The first parameter gets '?' and later ones '&'. For example,
            // search().with("rock").page(2) ends in "search?key=rock&page=2". Values are appended
            // as given; only from, to and sent encode theirs first.
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(name).append('=').append(value);
            return this;
        }

        public Query with(String value) {
            return param(mainParam, value);
        }

        public Query page(int page) {
            return param("page", page);
        }

        public Query size(int size) {
            return param("size", size);
        }

        public Query callbackWith(String id) {
            // Starts a new Query on the main server's callback endpoint, without any of this
            // Query's parameters.
            return new Query(server + "callback", "id").with(id);
        }

        public Query from(String operator) {
            return param("operator", encode(operator));
        }

        public Query to(String region) {
            return param("region", encode(region));
        }

        public Query sent(String ids) {
            return param("sent", encode(ids));
        }

        public Query end() {
            return this;
        }

        private String encode(String value) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (Exception e) {
                // Can't happen in practice, since UTF-8 is a charset every JVM must support.
                return value;
            }
        }

        @Override
        public String url() {
            // Can be read at any time, and later parameter calls keep adding to the same builder.
            return url.toString();
        }
    }
}
