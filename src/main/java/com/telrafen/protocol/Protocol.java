/*
 * Process-wide singleton that sends screen requests through IpmsgService's UDP socket and opens
 * the screen display. IpmsgService.onCreate registers the service through setService, which must
 * happen before screenInteract; otherwise screenInteract's first line throws NullPointerException.
 */
package com.telrafen.protocol;

import android.content.Intent;
import android.os.Build;

import com.telrafen.common.Global;
import com.telrafen.common.HostInformation;
import com.telrafen.display.ui.ScreenInteractActivity;
import com.telrafen.service.IpmsgService;

import java.net.DatagramPacket;

public class Protocol implements IProtocol {

	private static final Protocol instance = new Protocol();

	private IpmsgService m_ipmsgService;

	public static Protocol getInstance() {
		return instance;
	}

	/** The service whose UDP socket carries the packets. */
	public void setService(IpmsgService ipmsgService) {
		m_ipmsgService = ipmsgService;
	}

	/** Asks the host for its screen, which it pushes over TCP to the file path, and shows it. */
	@Override
	public void screenInteract(Global.Screen type, String filePath, HostInformation hostInfo) {
		// Set before sending so the TCP receiver already knows where to write the host's reply.
		m_ipmsgService.screenFile = filePath;
		// Six colon-separated fields, for example 1:time:model:device:4096:begin, since
		// SCREEN_INTERACT is 0x1000.
		byte[] data = ("1:" + System.currentTimeMillis() + ":" + Build.MODEL + ":" + Build.DEVICE + ":"
				+ IpmsgService.SCREEN_INTERACT + ":" + type.name()).getBytes();
		// Sent off the main thread because Android forbids network calls there.
		new Thread(() -> {
			try {
				m_ipmsgService.udpSocket.send(new DatagramPacket(data, data.length, hostInfo.IpAddr.netAddr, hostInfo.IpAddr.port));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		IpmsgService.g_bScreenSkip = true;
		// A Service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		m_ipmsgService.startActivity(new Intent(m_ipmsgService, ScreenInteractActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
