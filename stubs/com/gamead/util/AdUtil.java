// Stand-in for the ad utility library: addresses come from settings; it does nothing real.
package com.gamead.util;

import java.net.URL;

public final class AdUtil {
	// times the exit ad screen was closed by its button
	public static int splashCloses;

	// from system property gamead.moregames.url, "" when unset
	public static String getMoreGamesUrl() {
		return System.getProperty("gamead.moregames.url", "");
	}

	public static boolean isValidUrl(String url) {
		try {
			URL u = new URL(url);
			return (u.getProtocol().equals("http") || u.getProtocol().equals("https")) && !u.getHost().isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	public static String getMarketUrl() {
		return "market://details?id=com.lorrorel.game.devil2_cave";
	}

	public static void onSplashClosed() {
		splashCloses++;
	}
}
