/*
 * Shows the image given as the intent's data and, on Done, writes it as JPEG to the Uri in
 * MediaStore.EXTRA_OUTPUT. onCreate decodes the source once into mBitmap through loadBitmap.
 * saveOutput then scales mBitmap down to MAX_SIZE, writes it and returns RESULT_OK with the
 * caller's extras. A failed decode, a failed write or Cancel ends the screen without data.
 */
package com.talrovik.fiveonenumber.sc.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.activity.BaseActivity;
import com.talrovik.fiveonenumber.sc.log.LogUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片界面：显示选取的图片，“完成”把图片缩放到最长边不超过MAX_SIZE后以JPEG写入调用方给出的输出Uri，
 * 并带着调用方传入的所有extra返回RESULT_OK；“取消”不返回数据。
 */
public class CropImageActivity extends BaseActivity {

	/**
	 * Longest side in pixels of the saved image. When the source is at least this long, the
	 * sampling in loadBitmap keeps the decoded image at or above it, so saveOutput only ever
	 * scales down.
	 */
	private static final int MAX_SIZE = 1280;

	@ViewAnnotation(id = R.id.crop_image)
	private ImageView mImageView;
	@ViewAnnotation(id = R.id.btn_done, onClick = "onClick")
	private Button mbtnDone;
	@ViewAnnotation(id = R.id.btn_cancel, onClick = "onClick")
	private Button mbtnCancel;

	private Uri mSourceUri;
	private Uri mSaveUri;
	/**
	 * saveOutput reads this without a null check; onCreate finishes the screen first when decoding
	 * leaves it null.
	 */
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop__activity_crop);
		Intent intent = getIntent();
		mSourceUri = intent.getData();
		mSaveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		mBitmap = loadBitmap(mSourceUri);
		if (mBitmap == null) {
			// 图片读取失败时直接结束，不返回数据
			Toast.makeText(this, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mImageView.setImageBitmap(mBitmap);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			saveOutput();
			break;
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	/**
	 * Decodes the source, sampled down by powers of two while the longer side stays above
	 * MAX_SIZE, so big camera photos fit in memory.
	 */
	private Bitmap loadBitmap(Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			// The bounds pass used up the stream, so the image is opened again for the real
			// decode.
			in.close();
			int sample = 1;
			// Doubles only while halving again would still leave the longer side at or above
			// MAX_SIZE. A 4000 px side gives 4000/2 = 2000, so sample becomes 2; then 4000/4 =
			// 1000 stops the loop. A 1000 px side keeps sample 1.
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			LogUtil.exception(getClass(), e);
			return null;
		} finally {
			closeSilently(in);
		}
	}

	private void saveOutput() {
		Bitmap out = mBitmap;
		int longer = Math.max(mBitmap.getWidth(), mBitmap.getHeight());
		// Scales the longer side to MAX_SIZE with integer division, so 2000x1500 becomes 1280x960.
		// Smaller images are saved at their own size.
		if (longer > MAX_SIZE) {
			out = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() * MAX_SIZE / longer,
					mBitmap.getHeight() * MAX_SIZE / longer, true);
		}
		OutputStream os = null;
		try {
			// With no output Uri nothing is written, yet the screen still returns RESULT_OK.
			if (mSaveUri != null) {
				os = getContentResolver().openOutputStream(mSaveUri);
				out.compress(Bitmap.CompressFormat.JPEG, 90, os);
			}
		} catch (IOException e) {
			LogUtil.exception(getClass(), e);
			setResult(RESULT_CANCELED);
			finish();
			return;
		} finally {
			closeSilently(os);
		}
		Intent result = new Intent();
		// Caller extras, such as those from Crop.putIntentExtra, come back unchanged. EXTRA_OUTPUT
		// is then set to mSaveUri.
		if (getIntent().getExtras() != null) {
			result.putExtras(getIntent().getExtras());
		}
		result.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
		setResult(RESULT_OK, result);
		finish();
	}

	private static void closeSilently(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// 关闭失败时忽略
			}
		}
	}
}
