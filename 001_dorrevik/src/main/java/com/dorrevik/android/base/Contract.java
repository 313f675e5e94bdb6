/*
 * Holds four URI scheme strings, one each for network, database, APK icon and app icon URIs.
 */
package com.dorrevik.android.base;

public interface Contract {

    String URI_NET_SCHEME = "http";
    String URI_DB_SCHEME = "db";
    String URI_APK_ICON_SCHEME = "apk";
    String URI_APP_ICON_SCHEME = "app";
}
