/*
 * Gathers app-wide constants: screen size, a key string, the YouTube API address and key, and ad
 * identifiers.
 */
package com.ixrirex.englishconversationforkids.utils;

public class Config {
    /**
     * Screen sizes are read once when Config is first loaded and stay fixed afterward, even if the
     * display changes.
     */
    public static final int MSCREEN_HEIGHT = MyUtils.getScreenHeight();
    public static final int MSCREEN_WIDTH = MyUtils.getScreenWidth();
    public static final String LOGIN = "login_info";
    /**
     * The YouTube Data API v3 address; the system property youtube.api.url points it elsewhere.
     */
    public static final String YOUTUBE_API_URL = System.getProperty("youtube.api.url", "https://www.googleapis.com/youtube/v3/");
    public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
    public static final String GG_APP_ID="YOUR_ADMOB_APP_ID";
    public static final String GG_INTERTIAL_AD="YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
}
