/*
 * Plain record of one peer host as announced in a UDP packet, plus the source address and port it
 * came from.
 */
package com.telrafen.common;

import java.net.InetAddress;

public class HostInformation {

	public String pszUserName;
	public String pszHostName;
	public String groupName;
	public String strMacAddr;
	public String headImage;
	public String platformType;
	public String version;
	public Address IpAddr;

	/** The address and port that the host's packets come from. */
	public static class Address {
		public InetAddress netAddr;
		public int port;
	}
}
