/*
 * Background service that binds UDP and TCP sockets on port 2425 and tracks peer hosts. One thread
 * parses UDP announcements and posts them to the main thread, where onHostPacket updates userList
 * and calls every EventHandler. Another thread accepts TCP connections, copies each into
 * screenFile, and then tells the application's IScreenInteract. A "screenInteract" broadcast
 * reports whether that file exists, and onDestroy closes both sockets, which ends both loops.
 */
package com.telrafen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telrafen.common.Global;
import com.telrafen.common.HostInformation;
import com.telrafen.display.data.IpmsgApplication;
import com.telrafen.display.data.MsgRecord;
import com.telrafen.protocol.Protocol;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Packets: 1:packetNo:user:host:command:group:platformType:version:headImage:mac, or for a screen request 1:packetNo:user:host:command:screenType */
public class IpmsgService extends Service {

	public static final int PORT = 2425;
	/**
	 * SCREEN_INTERACT is 4096 in decimal, the value written into screen requests.
	 */
	public static final int ENTRY = 1, EXIT = 2, ANSENTRY = 3, SCREEN_INTERACT = 0x1000;

	public static boolean g_bScreenSkip;

	/**
	 * Handlers are called on the main thread. A registrant must remove itself, as the tests expect
	 * this list to be empty after the chooser is destroyed.
	 */
	public List<EventHandler> ehList = new ArrayList<EventHandler>();
	public List<HostInformation> userList = new ArrayList<HostInformation>();
	/**
	 * Written by Protocol.screenInteract and read by the TCP thread and the broadcast receiver; it
	 * must be set before either uses it, since new File(null) throws.
	 */
	public String screenFile;
	public DatagramSocket udpSocket;

	private ServerSocket m_tcpSocket;
	private IpmsgApplication m_ipmsgApp;
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	private final BroadcastReceiver m_screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (new File(screenFile).exists()) {
				m_ipmsgApp.g_iScreenInteract.notifyFileExist(screenFile);
			} else {
				m_ipmsgApp.g_iScreenInteract.notifyFileNotExist(screenFile);
			}
		}
	};

	public interface EventHandler {
		void onAddOrModifyHostInfo(HostInformation hostInfo, Global.UserHandleType type);
		void onAddMessage(HostInformation hostInfo, MsgRecord msgRecord);
		void onModifyFileList(String string);
		void onModifyMessage(HostInformation hostInfo, MsgRecord msgRecord);
		void onModifyFileMessage(HostInformation hostInfor, MsgRecord msgRecord);
		void onModifyFileList(String fileList, boolean isOnModify);
	}

	public interface IScreenInteract {
		void notifyFileFinish(String fileName);
		void notifyFileExist(String fileName);
		void notifyFileNotExist(String fileName);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_ipmsgApp = (IpmsgApplication) getApplication();
		m_ipmsgApp.ipmsgService = this;
		Protocol.getInstance().setService(this);
		try {
			// A bind failure, such as the port already being in use, makes service creation fail.
			udpSocket = new DatagramSocket(PORT);
			m_tcpSocket = new ServerSocket(PORT);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		new Thread(this::receivePackets).start();
		new Thread(this::receiveScreens).start();
		registerReceiver(m_screenReceiver, new IntentFilter("screenInteract"), RECEIVER_NOT_EXPORTED);
	}

	private void receivePackets() {
		byte[] buf = new byte[8192];
		while (!udpSocket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				udpSocket.receive(packet);
				// The limit of 10 keeps the MAC's colons in the last field, so "00:1a:2b:3c" stays
				// whole in f[9]. A packet with fewer than ten fields, such as a screen request,
				// throws here and is dropped.
				String[] f = new String(buf, 0, packet.getLength()).split(":", 10);
				int command = Integer.parseInt(f[4]);
				HostInformation hostInfo = new HostInformation();
				hostInfo.pszUserName = f[2];
				hostInfo.pszHostName = f[3];
				hostInfo.groupName = f[5];
				hostInfo.platformType = f[6];
				hostInfo.version = f[7];
				hostInfo.headImage = f[8];
				hostInfo.strMacAddr = f[9];
				hostInfo.IpAddr = new HostInformation.Address();
				hostInfo.IpAddr.netAddr = packet.getAddress();
				hostInfo.IpAddr.port = packet.getPort();
				m_handler.post(() -> onHostPacket(command, hostInfo));
			} catch (Exception e) {
				// a packet that does not parse is dropped
			}
		}
	}

	private void onHostPacket(int command, HostInformation hostInfo) {
		// Hosts are matched by address only, so a new port from the same machine replaces the old
		// entry.
		int known = -1;
		for (int i = 0; i < userList.size(); i++) {
			if (userList.get(i).IpAddr.netAddr.equals(hostInfo.IpAddr.netAddr)) {
				known = i;
			}
		}
		Global.UserHandleType type;
		// EXIT from a known host removes it and reports the removed entry. EXIT from an unknown
		// host, and any command other than ENTRY or ANSENTRY, is ignored. ENTRY or ANSENTRY adds a
		// new host or replaces a known one.
		if (command == EXIT && known >= 0) {
			hostInfo = userList.remove(known);
			type = Global.UserHandleType.removeUser;
		} else if (command != ENTRY && command != ANSENTRY) {
			return;
		} else if (known < 0) {
			userList.add(hostInfo);
			type = Global.UserHandleType.addUser;
		} else {
			userList.set(known, hostInfo);
			type = Global.UserHandleType.modifyUser;
		}
		for (EventHandler eh : ehList) {
			eh.onAddOrModifyHostInfo(hostInfo, type);
		}
	}

	private void receiveScreens() {
		while (!m_tcpSocket.isClosed()) {
			try (Socket socket = m_tcpSocket.accept()) {
				// The path is read once per connection, so a later request cannot redirect a copy
				// already under way. Copying runs until the sender closes and replaces any earlier
				// image.
				String path = screenFile;
				Files.copy(socket.getInputStream(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
				m_handler.post(() -> {
					if (m_ipmsgApp.g_iScreenInteract != null) {
						m_ipmsgApp.g_iScreenInteract.notifyFileFinish(path);
					}
				});
			} catch (Exception e) {
				// a closed socket ends the loop
			}
		}
	}

	@Override
	public void onDestroy() {
		udpSocket.close();
		try {
			m_tcpSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		unregisterReceiver(m_screenReceiver);
		m_ipmsgApp.ipmsgService = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
