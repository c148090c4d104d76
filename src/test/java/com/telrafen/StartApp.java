/*
 * Manual run rather than assertion. It starts the service and launcher, then every 100 ms idles
 * the main looper and builds each newly started activity, while the chooser is showing.
 */
package com.telrafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;

import com.telrafen.common.HostInformation;
import com.telrafen.display.ui.*;
import com.telrafen.service.IpmsgService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Runs the app for -Dseconds (60) in Robolectric, which stands in for the phone, and prints the chooser's rows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Built from the intent IpmsgApplication.onCreate queued, so the service runs as the app
		// requested it.
		Robolectric.buildService(IpmsgService.class, shadowOf(app).getNextStartedService()).create();
		Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		String shown = null;
		for (long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 60); System.currentTimeMillis() < end; Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				// Each started activity is created from its intent by class name, so the loop
				// follows the launcher into the chooser and beyond.
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			if (activity instanceof ChoiceScreenInteractUserActivity) {
				ListAdapter rows = ((ListView) activity.findViewById(R.id.listv_choiceuser)).getAdapter();
				String text = "hosts:";
				for (int i = 0; i < rows.getCount(); i++) {
					HostInformation host = (HostInformation) rows.getItem(i);
					text += "\n  " + host.pszUserName + " " + host.IpAddr.netAddr.getHostAddress();
				}
				// Printing only on change gives one block of output per change in the host list.
				if (!text.equals(shown)) {
					System.out.println(shown = text);
				}
			}
		}
	}
}
