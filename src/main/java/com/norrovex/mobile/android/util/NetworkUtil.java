/*
 * Network queries: whether a connection is up, through the Application held by ContextUtil, and
 * the device's IPv4 address from the Java network interfaces.
 */
package com.norrovex.mobile.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtil {

	private static final String	TAG	= NetworkUtil.class.getSimpleName();

	/**
	 * @return whether an active network is connected
	 */
	public static boolean isAvailable() {
		// ContextUtil.getInstance() is only set once the Application's onCreate has run, so this
		// needs the app to be started.
		ConnectivityManager manager = (ConnectivityManager) ContextUtil.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager or no active network both lead to false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @return the device's first non-loopback IPv4 address, or "" when it has none
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// Loopback addresses and IPv6 addresses are skipped; the first match in the
					// order the interfaces are listed is returned.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure to list interfaces is logged and falls through to the empty result.
			Log.e(TAG, "getLocalIpAddress", e);
		}
		return "";
	}
}
