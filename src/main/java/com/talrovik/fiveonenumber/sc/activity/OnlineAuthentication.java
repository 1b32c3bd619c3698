/*
 * Walks the user through supplying three identity photos (front, reverse and in-hand), each picked
 * from local images or taken with the camera and then cropped. Each photo passes through request
 * codes in stages: showSelectDialog starts a pick or capture, onActivityResult hands the image to
 * beginCrop, which relaunches with the matching RESULT code, and handleCrop then shows the bitmap,
 * sets its flag and stores it in idsMap. Submit stays disabled until all three flags are set; it
 * then writes the bitmaps as JPEG files and sends an update broadcast. Leaving the screen goes
 * through the stored authentication flag and a dialog about SMS-based authentication.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.GetRealSms;
import com.talrovik.fiveonenumber.sc.crop.Crop;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.AppFileUtil;
import com.talrovik.fiveonenumber.sc.util.ConfigUtil;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OnlineAuthentication extends BaseActivity {

	/**
	 * Request codes come in three families of three: local picks 0-2, camera captures 3-5 and crop
	 * results 6-8, each ordered face, back, hand; beginCrop and startPhotoZoom map the first two
	 * families onto the third.
	 */
	private static final int IMAGE_REQUEST_CODE_FACE = 0;
	private static final int IMAGE_REQUEST_CODE_BACK = 1;

	private static final int IMAGE_REQUEST_CODE_HAND = 2;

	@ViewAnnotation(id = R.id.authentication_iv_face, onClick = "onClick")
	private ImageView mivFace;
	@ViewAnnotation(id = R.id.authentication_iv_back, onClick = "onClick")
	private ImageView mivBack;
	@ViewAnnotation(id = R.id.authentication_iv_hand, onClick = "onClick")
	private ImageView mivHand;

	private static final int CAMERA_REQUEST_CODE_FACE = 3;
	private static final int CAMERA_REQUEST_CODE_BACK = 4;
	private static final int CAMERA_REQUEST_CODE_HAND = 5;
	private static final int RESULT_REQUEST_CODE_FACE = 6;
	private static final int RESULT_REQUEST_CODE_BACK = 7;
	private static final int RESULT_REQUEST_CODE_HAND = 8;

	/**
	 * Used only by startTakeByCamera, so every call there points at the same DCIM file.
	 */
	private static final String IMAGE_FILE_NAME = "image.jpg";

	/**
	 * Set by getImageFromCamera just before the camera launches and read back in onActivityResult,
	 * where the capture result is located through this path rather than through returned data.
	 */
	private String mCurrentPhotoPath;

	/**
	 * Holds camera and crop outputs under timestamped names; created in onCreate.
	 */
	private File mTempDir;

	@ViewAnnotation(id = R.id.authentication_ll_back_select, onClick = "onClick")
	private LinearLayout llBack;
	@ViewAnnotation(id = R.id.authentication_ll_hand_select, onClick = "onClick")
	private LinearLayout llHand;
	@ViewAnnotation(id = R.id.authentication_ll_face_select, onClick = "onClick")
	private LinearLayout llFace;
	@ViewAnnotation(id = R.id.authentication_btn_submit, onClick = "onClick")
	private Button mbtnSubmit;
	@ViewAnnotation(id = R.id.onlione_authentication_btn_back, onClick = "onClick")
	private Button mbtnBack;

	/**
	 * Copied from the ID_AUTH_FROM extra; when non-empty, a successful Submit opens MainFramwork
	 * before finishing.
	 */
	String idAuthFrom;
	/**
	 * Set by handleCrop when the matching cropped bitmap loads; checkCanSubmit enables submit only
	 * when all three are true, and nothing in this class sets them back to false.
	 */
	boolean idFront;
	boolean idReverse;
	boolean idInHand;

	@ViewAnnotation(id = R.id.onlione_authentication_tv_number)
	private TextView mtvNumber;

	@ViewAnnotation(id = R.id.authentication_tv_notice)
	private TextView tvNotice;
	@ViewAnnotation(id = R.id.authentication_tv_notice_in_hand)
	private TextView tvNoticeInHand;

	/**
	 * Index 0 leads to Crop.pickImage and index 1 to getImageFromCamera, matching the which values
	 * handled in showSelectDialog.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * Cropped bitmaps keyed by the file name saveFile writes them under; choosing a slot's photo
	 * again replaces the earlier entry under the same key, so the map holds at most three entries.
	 */
	Map<String,Bitmap> idsMap = new HashMap<String,Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_online_authentication);
		tvNotice.setText(Html
				.fromHtml("<font size=\"42\" color=\"black\">为了你能更好使用51小号，请上传相关证件进行身份认证。</font><font size=\"46\" color=\"red\"><b>并确保上传证件图片清晰，文字可见。</b></font>"));
		tvNoticeInHand.setText(Html.fromHtml("<font size=\"42\" color=\"red\">（请使用手机横向拍摄以保证图片清晰，<b>务必保证手持证件文字清晰可见）</b></font>"));
		Intent intent = getIntent();
		idsMap.clear();
		idAuthFrom = intent.getStringExtra("ID_AUTH_FROM");
		// Only checkCanSubmit turns the button on, after a crop result arrives.
		mbtnSubmit.setEnabled(false);
		mtvNumber.setText(HandleBaseData.getVirtualPhone());
		// mkdirs also creates any missing parent directories.
		mTempDir = new File(Environment.getExternalStorageDirectory(), "Temp");
		if (!mTempDir.exists()) {
			mTempDir.mkdirs();
		}
	}

	/**
	 * Shared handler for the annotated views; each photo slot has both an image and a layout that
	 * open the same chooser, which works out the slot from the clicked view's id.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.onlione_authentication_btn_back:
			// Same rule as onBackPressed: once the authentication flag is stored, go straight to
			// the personal page; otherwise show the choice dialog.
			boolean mOpened = mSharePref.getValue("authentication",
					boolean.class);
			if (mOpened) {
				this.goPersonal();
				OnlineAuthentication.this.finish();
			} else {
				showAuthenticationDialog();
			}
			break;

		case R.id.authentication_ll_face_select:
		case R.id.authentication_iv_face:
			showSelectDialog(view);
			break;
		case R.id.authentication_ll_back_select:
		case R.id.authentication_iv_back:
			showSelectDialog(view);
			break;
		case R.id.authentication_ll_hand_select:
		case R.id.authentication_iv_hand:
			showSelectDialog(view);
			break;
		case R.id.authentication_btn_submit:
			Submit();
			break;
		}

	}

	/**
	 * Opens MainFramwork with action enter_personal; callers finish this activity right after.
	 */
	private void goPersonal() {
		Intent intent = new Intent(this, MainFramwork.class);
		intent.putExtra("action", "enter_personal");
		startActivity(intent);
	}

	/**
	 * The positive listener stores the authentication flag, requests the SMS and leaves for the
	 * personal page, so later back presses skip this dialog; the negative listener does nothing
	 * and leaves the user on this screen.
	 */
	private void showAuthenticationDialog() {
		String msgContent = "尊敬的用户:\n   为了您能更好的使用51小号，请上传相关证件进行身份认证；\n   如果你不在线进行身份认证，那么我们将给您下发一条短信，您可以凭短信到附近营业厅进行身份认证。";
		new CustomizeDialog(OnlineAuthentication.this)
				.configAlertDialog(false, "消息提示", msgContent, "营业厅认证",
						"在线认证", new CustomizeDialog.OnPositiveClickListener() {

							@Override
							public void onclick(View view) {
								mSharePref
										.setValue("authentication", true);
								// 获取真实短信
								getRealSms();
								goPersonal();
								OnlineAuthentication.this.finish();
							}
						}, new CustomizeDialog.OnNegativeClickListener() {

							@Override
							public void onclick(View view) {

							}
						}, null).show();
	}

	/**
	 * 获取真实短信
	 */
	protected void getRealSms() {
		// Sends the user number and virtual phone with the user key and no progress dialog; the
		// callback takes no action on any state, so the outcome is not shown.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("virtualPhone", HandleBaseData.getVirtualPhone());
		new GetRealSms(new AsyncCallBack<Void>() {

			@Override
			public void callback(State state, Void data) {
				if (state == State.SUCCESS) {

				}

			}
		}, OnlineAuthentication.this).setNeedDialog(false, null).postExecute(
				params, HandleBaseData.getUserKey());
	}

	private void Submit() {
		// Without a network connection nothing is written and the upload flag is left as it was.
		if (!ConfigUtil.isNetworkConnected(this)) {
			CustomizeToast.show(this, "请先打开数据网络！", 1);
			return;
		}
		// Resets ids_uplpad_success to false before any file is written, even if the save below
		// then fails.
		new SharedPref(this).setValue("ids_uplpad_success", false);
		// Counts files whose JPEG compression succeeded; anything other than exactly three, e.g.
		// two because one slot's key was never filled, aborts with a toast and no broadcast.
		int i = 0;
		try {
			for(String key:idsMap.keySet()){
				if(saveFile(idsMap.get(key),key)){
					i++;
				}
			}
			if (i != 3) {
				CustomizeToast.show(this, "提交失败，请重新选取图片!", 2);
				return;
			}
			// Sent only after all three files are written.
			sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_ids"));
		} catch (IOException e) {
			e.printStackTrace();
			CustomizeToast.show(this, "提交失败，请重新选取图片!", 2);
			return;
		}
		if (!StringUtil.isEmpty(idAuthFrom)) {
			Intent intent = new Intent(this, MainFramwork.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		boolean mOpened = mSharePref.getValue("authentication",
				boolean.class);
		if (mOpened) {
			this.goPersonal();
			OnlineAuthentication.this.finish();
		} else {
			showAuthenticationDialog();
		}

	}

	/**
	 * Gives a filesystem path for a Uri: no scheme or file scheme returns the Uri path, content
	 * scheme reads the media DATA column of the first row, and any other scheme, an empty cursor
	 * or a missing column yields null.
	 */
	public String getRealFilePath(Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		File currentFile = null;
		if (mCurrentPhotoPath != null) {
			currentFile = new File(mCurrentPhotoPath);
		}
		// A cancelled pick, capture or crop is ignored, so the slot keeps its previous image and
		// flag.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE_FACE:
				// 从相册拿照片
				beginCrop(requestCode, data.getData());
				break;
			case IMAGE_REQUEST_CODE_BACK:
				beginCrop(requestCode, data.getData());
				break;
			case IMAGE_REQUEST_CODE_HAND:
				beginCrop(requestCode, data.getData());
				break;
			case CAMERA_REQUEST_CODE_FACE:
				// 从相机拿照片
				if (mCurrentPhotoPath != null) {
					// The camera wrote to the preset file, so the crop source is rebuilt from
					// mCurrentPhotoPath instead of from data.
					beginCrop(requestCode, Uri.fromFile(currentFile));
				}
				break;
			case CAMERA_REQUEST_CODE_BACK:
				if (mCurrentPhotoPath != null) {
					beginCrop(requestCode, Uri.fromFile(currentFile));
				}
				break;
			case CAMERA_REQUEST_CODE_HAND:
				if (mCurrentPhotoPath != null) {
					beginCrop(requestCode, Uri.fromFile(currentFile));
				}
				break;
			case RESULT_REQUEST_CODE_FACE:
				// 将照片显示出来
				if (data != null) {
					handleCrop(RESULT_REQUEST_CODE_FACE, data);
				}
				// Runs even when data is null, keeping the button in step with the flags.
				checkCanSubmit();
				break;
			case RESULT_REQUEST_CODE_BACK:
				if (data != null) {
					handleCrop(RESULT_REQUEST_CODE_BACK, data);
				}
				checkCanSubmit();
				break;
			case RESULT_REQUEST_CODE_HAND:
				if (data != null) {
					handleCrop(RESULT_REQUEST_CODE_HAND, data);
				}
				checkCanSubmit();
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 是否可以提交
	 */
	private void checkCanSubmit() {
		// For example, face and back set but hand still false keeps the button disabled.
		if (idFront && idReverse && idInHand) {
			mbtnSubmit.setEnabled(true);
		} else {
			mbtnSubmit.setEnabled(false);
		}
	}

	/**
	 * 对存储卡中拍摄的照片进行裁剪
	 */
	private void startTakeByCamera(int requestcode) {
		// Only when external storage is mounted is the DCIM file handed to startPhotoZoom;
		// otherwise a toast is shown and nothing starts.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File tempFile = new File(path, IMAGE_FILE_NAME);
			startPhotoZoom(Uri.fromFile(tempFile), requestcode);
		} else {
			Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
					.show();
		}

	}

	protected void getImageFromCamera(int requestcode) {
		// The target file has no extension and is named Temp_camera plus the current millisecond
		// time.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的存储路径
		String fileName = "Temp_camera" + String.valueOf(System
				.currentTimeMillis());
		File cropFile = new File(mTempDir, fileName);
		Uri fileUri = Uri.fromFile(cropFile);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		// Stored before launching because onActivityResult needs it to find the captured file.
		mCurrentPhotoPath = fileUri.getPath();
		startActivityForResult(cameraIntent, requestcode);
	}

	/**
	 * Loads the image from the Uri returned by Crop.getOutput and routes it by result code to one
	 * slot: shows it, sets the flag and stores it in idsMap. A null Uri, a null bitmap or a read
	 * failure leaves the slot unchanged; exceptions are only printed.
	 */
	private void handleCrop(int requestcode, Intent result) {
		Uri mUri;
		try {
			mUri = Crop.getOutput(result);
			if (null != mUri) {
				Bitmap photo = MediaStore.Images.Media.getBitmap(
						getContentResolver(), mUri);
				Drawable drawable = new BitmapDrawable(getResources(), photo);
				if (requestcode == RESULT_REQUEST_CODE_FACE && photo != null) {
					mivFace.setImageDrawable(drawable);
					idFront = true;
					idsMap.put("id_front.jpg",photo);
					
				}
				if (requestcode == RESULT_REQUEST_CODE_BACK && photo != null) {
					mivBack.setImageDrawable(drawable);
					idReverse = true;
					idsMap.put("id_reverse.jpg",photo);
				}
				if (requestcode == RESULT_REQUEST_CODE_HAND && photo != null) {
					mivHand.setImageDrawable(drawable);
					LogUtil.debug(getClass(),
							"width:" + photo.getWidth() + " height:"
									+ photo.getHeight());
					idInHand = true;
					idsMap.put("id_in_hand.jpg",photo);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each crop gets a fresh timestamped output file in mTempDir.
	 */
	private void beginCrop(int requestcode, Uri source) {
		String fileName = "Temp_" + String.valueOf(System.currentTimeMillis());
		File cropFile = new File(mTempDir, fileName);
		Uri outputUri = Uri.fromFile(cropFile);
		// 将选图请求码映射为裁剪结果请求码
		switch (requestcode) {
		// For example CAMERA_REQUEST_CODE_BACK 4 becomes RESULT_REQUEST_CODE_BACK 7; codes outside
		// both families pass through unchanged.
		case IMAGE_REQUEST_CODE_FACE:
		case CAMERA_REQUEST_CODE_FACE:
			requestcode = RESULT_REQUEST_CODE_FACE;
			break;
		case IMAGE_REQUEST_CODE_BACK:
		case CAMERA_REQUEST_CODE_BACK:
			requestcode = RESULT_REQUEST_CODE_BACK;
			break;
		case IMAGE_REQUEST_CODE_HAND:
		case CAMERA_REQUEST_CODE_HAND:
			requestcode = RESULT_REQUEST_CODE_HAND;
			break;
		}
		// A resolved file under 60000 bytes is rejected, e.g. a 45000-byte image shows a toast and
		// no crop starts; when the path cannot be resolved the size check is skipped and the crop
		// goes ahead.
		String filePath = getRealFilePath(source);
		if (filePath != null) {
			File f = new File(filePath);
			if (f != null) {
				if (f.length() < 60000) {
					CustomizeToast.show(this, "图片太小啦~", 1);
					return;
				}
			}
		}

		// The RESULT code is passed both as the image_type extra and as the request code, so
		// onActivityResult receives it in the 6-8 range.
		new Crop(source).putIntentExtra("image_type", requestcode)
				.output(outputUri).start(this, requestcode);

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri, int requestcode) {
		// Uses the system crop action with return-data true, asking for the bitmap in the result
		// Intent rather than in a file; the request code is mapped to the RESULT family as in
		// beginCrop.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		/*
		 * return-data为true时,直接返回bitmap，可能会很占内存 为false时不会返回bitmap，但需要指定一个MediaStore.
		 * EXTRA_OUTPUT保存图片URI
		 */
		intent.putExtra("return-data", true);

		// 开启一个带有返回值的Activity，请求码为对应的裁剪结果请求码
		switch (requestcode) {
		case IMAGE_REQUEST_CODE_FACE:
		case CAMERA_REQUEST_CODE_FACE:
			requestcode = RESULT_REQUEST_CODE_FACE;
			break;
		case IMAGE_REQUEST_CODE_BACK:
		case CAMERA_REQUEST_CODE_BACK:
			requestcode = RESULT_REQUEST_CODE_BACK;
			break;
		case IMAGE_REQUEST_CODE_HAND:
		case CAMERA_REQUEST_CODE_HAND:
			requestcode = RESULT_REQUEST_CODE_HAND;
			break;
		}
		startActivityForResult(intent, requestcode);
	}

	/**
	 * The listener reads the clicked view's id to pick the slot; a view outside the three slots
	 * leaves requestcode at -1.
	 */
	private void showSelectDialog(View view) {
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int requestcode = -1;
						switch (which) {
						case 0:
							if (view.getId() == R.id.authentication_iv_face || view.getId() == R.id.authentication_ll_face_select) {
								requestcode = IMAGE_REQUEST_CODE_FACE;
							} else if (view.getId() == R.id.authentication_iv_back || view.getId() == R.id.authentication_ll_back_select) {
								requestcode = IMAGE_REQUEST_CODE_BACK;
							} else if (view.getId() == R.id.authentication_iv_hand || view.getId() == R.id.authentication_ll_hand_select) {
								requestcode = IMAGE_REQUEST_CODE_HAND;
							}
							Crop.pickImage(OnlineAuthentication.this,
									requestcode);
							break;

						case 1:
							if (view.getId() == R.id.authentication_iv_face || view.getId() == R.id.authentication_ll_face_select) {
								requestcode = CAMERA_REQUEST_CODE_FACE;
							} else if (view.getId() == R.id.authentication_iv_back || view.getId() == R.id.authentication_ll_back_select) {
								requestcode = CAMERA_REQUEST_CODE_BACK;
							} else if (view.getId() == R.id.authentication_iv_hand || view.getId() == R.id.authentication_ll_hand_select) {
								requestcode = CAMERA_REQUEST_CODE_HAND;
							}
							OnlineAuthentication.this
									.getImageFromCamera(requestcode);
							break;
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG under the ids directory, overwriting a same-named
	 * file, and returns the compress result; the stream is closed even if compression throws.
	 * mkdir creates only the last directory level, so a missing parent makes the FileOutputStream
	 * throw an IOException, which Submit catches.
	 */
	public boolean saveFile(Bitmap bm, String fileName) throws IOException {
		File file = AppFileUtil.getIdsParentFile(this);
		if (!file.exists()) {
			file.mkdir();
		}
		File myCaptureFile = new File(file.getAbsolutePath() + File.separator
				+ fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		boolean flag;
		try {
			flag = bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} finally {
			bos.close();
		}
		return flag;
	}


}
