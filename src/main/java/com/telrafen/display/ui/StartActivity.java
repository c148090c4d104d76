/*
 * Launcher that at once opens the host chooser, handing it a screen.png path in app-private
 * storage, and then finishes itself.
 */
package com.telrafen.display.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the chosen host's screen image is saved to this file
		startActivity(new Intent(this, ChoiceScreenInteractUserActivity.class)
				.putExtra("filePath", new File(getFilesDir(), "screen.png").getPath()));
		// Finishing keeps this blank screen off the back stack behind the chooser.
		finish();
	}
}
