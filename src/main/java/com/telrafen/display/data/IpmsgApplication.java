/*
 * Application object holding state shared across screens: the running service, which stores itself
 * here, the chosen host, the screen callback, and a map from head-image names to drawables.
 * Creating it starts IpmsgService.
 */
package com.telrafen.display.data;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.telrafen.R;
import com.telrafen.common.HostInformation;
import com.telrafen.service.IpmsgService;

import java.util.HashMap;

public class IpmsgApplication extends Application {

	public IpmsgService ipmsgService;
	public HostInformation g_hostInforScreenInteract;
	public IpmsgService.IScreenInteract g_iScreenInteract;
	public Activity currentActivity;
	public HashMap<String, Integer> g_headMap = new HashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		g_headMap.put("head_01", R.drawable.head_01);
		startService(new Intent(this, IpmsgService.class));
	}
}
