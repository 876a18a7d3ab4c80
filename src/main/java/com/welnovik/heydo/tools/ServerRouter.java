package com.welnovik.heydo.tools;

import java.util.Locale;

/**
 * The one place that reads where the app's HTTP requests go. The URLs in the code stay as
 * written; when the system property heydo.server (host:port, e.g. 127.0.0.1:8080) is set, every
 * http/https request is sent to that server instead, as plain HTTP with the same path and query.
 */
public class ServerRouter {
    public static final String PROPERTY = "heydo.server";

    private ServerRouter() {
    }

    /**
     * Maps an http/https URL to http://&lt;heydo.server&gt;&lt;path&gt;?&lt;query&gt;. Without the
     * setting, or for another scheme, the URL is returned as it is. The server then sees its own
     * address as the host, so the URLs it puts in its replies lead back to it.
     */
    public static String route(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        String scheme = url.substring(0, schemeEnd).toLowerCase(Locale.US);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return url;
        }
        // The authority (host, port, user info) ends at the first '/', '?' or '#'.
        int rest = schemeEnd + 3;
        while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) {
            rest++;
        }
        String pathAndQuery = url.substring(rest);
        return "http://" + server + (pathAndQuery.startsWith("/") ? "" : "/") + pathAndQuery;
    }
}
