/*
 * Static helpers that find this device's IPv4 address, compare a peer's dotted version against
 * VERSION, and decode an image file.
 */
package com.telrafen.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Public_Tools {

	/** The program's own version, the manifest's versionName. */
	public static final String VERSION = "1.0";

	/** The first IPv4 address of an interface that is up and not loopback, else loopback. */
	public static HostInformation getLocalHostInfo() {
		HostInformation hostInfo = new HostInformation();
		hostInfo.IpAddr = new HostInformation.Address();
		// Loopback is set first so the result stays usable when no interface qualifies or
		// enumeration throws; the port is never set and stays 0.
		hostInfo.IpAddr.netAddr = InetAddress.getLoopbackAddress();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && !ni.isLoopback()) {
					for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
						if (addr instanceof Inet4Address) {
							hostInfo.IpAddr.netAddr = addr;
							return hostInfo;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return hostInfo;
	}

	/** True when the dotted version is numerically lower than the program's own. */
	public static boolean compareVersion(String version) {
		// Parts are compared left to right, with missing parts counted as 0. For example, "1.0.1"
		// against "1.0" reaches 1 vs 0 and gives false, and "0.9" stops at 0 vs 1 and gives true.
		// A non-numeric part throws NumberFormatException.
		String[] other = version.split("\\."), own = VERSION.split("\\.");
		for (int i = 0; i < Math.max(other.length, own.length); i++) {
			int a = i < other.length ? Integer.parseInt(other[i]) : 0;
			int b = i < own.length ? Integer.parseInt(own[i]) : 0;
			if (a != b) {
				return a < b;
			}
		}
		return false;
	}

	/** The decoded image, or null when the file is missing or does not decode. */
	public static Bitmap decodeBitmap(String fileName) {
		return BitmapFactory.decodeFile(fileName);
	}
}
