package com.elralor.baseutils.config;

/**
 * Server addresses and the release flag. They point at the backend on this machine by default.
 */
public class Constants {
    /** API root; HttpClientHelper.getUrl appends the api path, e.g. "version/getVersion". */
    public static String BASE_URL = "http://localhost:8090/";
    /** The web app page that MainActivity loads into Cordova. */
    public static String WEB_URL = BASE_URL + "files/index.html";
    /** Release build flag; SDK logs stay on while it is false. */
    public static boolean isPublic = false;
}
