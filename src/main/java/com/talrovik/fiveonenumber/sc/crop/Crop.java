// SKELETON
package com.talrovik.fiveonenumber.sc.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Crop {

	public Crop(Uri source) {
	}

	public Crop putIntentExtra(String key, int value) {
		return this;
	}

	public Crop output(Uri output) {
		return this;
	}

	public void start(Activity activity, int requestCode) {
	}

	public static Uri getOutput(Intent result) {
		return null;
	}

	public static void pickImage(Activity activity, int requestCode) {
	}
}
