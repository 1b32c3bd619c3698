package com.talrovik.fiveonenumber.sc.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.talrovik.fiveonenumber.sc.R;

/**
 * Builds the request for the crop screen (CropImageActivity): the source image as the intent's
 * data, the output Uri as MediaStore.EXTRA_OUTPUT and any caller extras, which the crop screen
 * hands back unchanged with its result.
 */
public class Crop {

	private Intent cropIntent;

	public Crop(Uri source) {
		cropIntent = new Intent();
		cropIntent.setData(source);
	}

	public Crop putIntentExtra(String key, int value) {
		cropIntent.putExtra(key, value);
		return this;
	}

	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	public void start(Activity activity, int requestCode) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, requestCode);
	}

	/**
	 * The Uri the cropped image was written to, as the crop screen returns it.
	 */
	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	/**
	 * 从相册选取图片；没有可选图片的应用时提示。
	 */
	public static void pickImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
		}
	}
}
