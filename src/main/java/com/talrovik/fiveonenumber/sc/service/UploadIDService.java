/*
 * Android service that uploads three ID photos (front, reverse, in hand) kept in the app's ID
 * folder. Each start command runs initData. initData uses the process flag to block overlapping
 * uploads and skips the upload when one already succeeded, when there is no virtual phone, when
 * its validity is 1 or 2, or when cnet is 1. It continues only if all three files exist. submit2
 * signs and Base64-encodes a request on a worker thread, posts it with the photos as a multipart
 * form and reports back through mHandler. On success the photos are cleared and the virtual phone
 * state is refreshed, broadcast and the service stopped; on failure the error is shown and the
 * flag released. submit posts the photos as Base64 fields through SyncAdditionInfo and schedules
 * timed retries on failure.
 */
package com.talrovik.fiveonenumber.sc.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.Gson;
import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.MyApplication;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.GetVirtualPhoneStatus;
import com.talrovik.fiveonenumber.sc.async.impl.SyncAdditionInfo;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.net.HttpPostUploadUtil;
import com.talrovik.fiveonenumber.sc.util.AppFileUtil;
import com.talrovik.fiveonenumber.sc.util.Base64;
import com.talrovik.fiveonenumber.sc.util.MD5Util;
import com.talrovik.fiveonenumber.sc.util.PackageUtil;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UploadIDService extends Service {

    /**
     * Used by submit with tryCount starting at 0: failures at counts 0, 1 and 2 each schedule a
     * retry and increment the count, and the failure at count 3 stops the service, allowing three
     * retries.
     */
    private static final int TRY_TOTAL = 3;
    Context mContext;
    SharedPref mSharedPref;
    /**
     * These three fields are read by submit and nulled right after being copied into its request
     * map.
     */
    String frontBase64;
    String reverseBase64;
    String inHandBase64;
    int tryCount;
    /**
     * True while an upload is in flight. It is set in initData and cleared on each early exit, on
     * handler message -1, in submit's callback and on a parse error in submit2. The success path
     * leaves it set.
     */
    boolean process;

    /**
     * A no-argument Handler binds to the looper of the thread creating the service, so the worker
     * thread's results show their toasts there. Message 0 re-runs initData (used for retries), 1
     * reports success and clears the photos, and -1 reports failure and releases the flag.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    initData();
                    break;
                case 1:
                    CustomizeToast.show(mContext, (String) msg.obj, 1);
                    clearIdsPhoto();
                    break;
                case -1:
                    CustomizeToast.show(mContext, (String) msg.obj, 1);
                    process = false;
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        mSharedPref = new SharedPref(getApplicationContext());
    }

    /**
     * The lock and the process check together keep repeated start commands from launching a second
     * upload.
     */
    private synchronized void initData() {

        LogUtil.debug(getClass(), "initData... " + process);

        //防止已经在上传还继续上传。
        if (process) {
            return;
        }
        process = true;

        // Once a previous upload is recorded as successful, every later start returns immediately.
        boolean hasUpload = mSharedPref.getValue("ids_uplpad_success", Boolean.class);

        VirtualPhone mVPhone = HandleBaseData.getVirtualPhone(mContext);

        if (hasUpload ||
                mVPhone == null || mVPhone.getIsValid() == 1
                || mVPhone.getIsValid() == 2
                || HandleBaseData.getCnet() == 1) {

            process = false;
            return;
        }

        // The same fixed file names are used in submit2 and getFileContent, so renaming one
        // requires renaming all of them.
        File frontFile = new File(AppFileUtil.getIdsParentFile(mContext).getAbsoluteFile() + File.separator + "id_front.jpg");
        File reverseFile = new File(AppFileUtil.getIdsParentFile(mContext).getAbsoluteFile() + File.separator + "id_reverse.jpg");
        File inHandFile = new File(AppFileUtil.getIdsParentFile(mContext).getAbsoluteFile() + File.separator + "id_in_hand.jpg");

        if (frontFile.exists() && reverseFile.exists() && inHandFile.exists()) {
            submit2();
        } else {
            process = false;
        }
    }

    private void submit() {
        // Photos go as Base64 strings in the same map as the user and virtual numbers.
        Map<String, Object> p = new HashMap<String, Object>();

        p.put("userNo", HandleBaseData.getUserNumber());
        p.put("virtualPhone", HandleBaseData.getVirtualPhone());
        p.put("facePhoto", frontBase64);
        p.put("backPhoto", reverseBase64);
        p.put("handPhoto", inHandBase64);

        frontBase64 = null;
        reverseBase64 = null;
        inHandBase64 = null;

        SyncAdditionInfo mSyncAdditionInfo = new SyncAdditionInfo(new AsyncCallBack<Void>() {

            @Override
            public void callback(State state, Void t) {
                CustomizeToast.show(mContext, state.getMsg(), 1);

                if (state == State.SUCCESS) {
                    //上传成功
                    mSharedPref.setValue("ids_uplpad_success", true);
                    //清除所有的照片
                    clearIdsPhoto();
                } else {
                    // A failure schedules message 0 after 20 seconds, and that message runs
                    // initData, which goes through submit2 rather than this method.
                    if (tryCount < TRY_TOTAL) {
                        //延迟20秒后再发接口
                        mHandler.sendEmptyMessageDelayed(0, 20 * 1000l);
                        tryCount++;
                    } else {
                        stopService();
                    }
                }
                // Released in both branches; a scheduled retry re-enters initData and sets the
                // flag again.
                process = false;
            }
        }, mContext);
        mSyncAdditionInfo.setConnectTimeOut(50000).postExecute(p, HandleBaseData.getUserKey());
    }

    private void submit2() {


        // The toast is shown on the calling thread before the worker starts; all network work
        // stays off that thread.
        CustomizeToast.show(mContext, "正在上传身份信息，请勿重复提交！", 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fixed upload endpoint for the multipart post.
                String urlStr = "http://www.app-server.example:8080/vpn/image/upload";
                Map<String, String> params = new HashMap<String, String>();
                params.put("userNo", HandleBaseData.getUserNumber());
                params.put("virtualPhone", HandleBaseData.getVirtualPhone());


                // The comparator matches natural String order, so the keys are iterated
                // alphabetically and the signature input is deterministic.
                TreeMap<String, String> map = new TreeMap<String, String>(new Comparator<String>() {
                    public int compare(String obj1, String obj2) {
                        return obj1.compareTo(obj2);
                    }
                });
                map.putAll(params);

                // The plain form fields are only userNo and virtualPhone plus the later "request";
                // the signing fields travel only inside the encoded request.
                Map<String, String> postMap = new HashMap<String, String>();
                postMap.putAll(params);

                map.put("requestId", UUID.randomUUID().toString());
                map.put("version", PackageUtil.getInstance().getAppVersion());
                map.put("channel", ((String) PackageUtil.getInstance().getApplicationMetaData("UMENG_CHANNEL")).toUpperCase());
                map.put("phoneOs", "1");
                map.put("timeStamp", System.currentTimeMillis() + "");
                map.put("key", HandleBaseData.getUserKey());

                //按键名排序拼接所有值后生成签名
                StringBuffer signContent = new StringBuffer("");
                // Values are concatenated with no separator in key order: channel, key, phoneOs,
                // requestId, timeStamp, userNo, version, virtualPhone. The user key is therefore
                // part of the hashed text.
                for (String key : map.keySet()) {
                    signContent.append(map.get(key));
                }
                String signResult = MD5Util.MD5(signContent.toString());

                // Added after hashing, so the hash does not cover itself.
                map.put("hashCode", signResult);

                signContent.setLength(0);

                Gson gson = new Gson();
                String jsonRequest = gson.toJson(map);

                // The whole signed map, including key and hashCode, is serialised to JSON and sent
                // Base64-encoded as the single "request" field.
                postMap.put("request", Base64.encode(jsonRequest));


                // The part names match the photo field names used by submit.
                Map<String, String> fileMap = new HashMap<String, String>();
                fileMap.put("facePhoto",
                        AppFileUtil.getIdsParentFile(mContext).getAbsoluteFile() + File.separator + "id_front.jpg");
                fileMap.put("backPhoto",
                        AppFileUtil.getIdsParentFile(mContext).getAbsoluteFile() + File.separator + "id_reverse.jpg");
                fileMap.put("handPhoto",
                        AppFileUtil.getIdsParentFile(mContext).getAbsoluteFile() + File.separator + "id_in_hand.jpg");

                LogUtil.debug(getClass(), "  ================ upload start ....   ===============");

                // A blocking network call, which is why it runs on this worker thread.
                String ret = HttpPostUploadUtil.formUpload(urlStr, postMap, fileMap);

                LogUtil.debug(getClass(), "  ========  上传成功  ======== ret:" + ret);

                try {
                    // Without a requestId the response is treated as an illegal operation.
                    // Otherwise the string code is parsed: 0 posts success (message 1), and
                    // anything else posts the server's desc as a failure.
                    JSONObject original = new JSONObject(ret);
                    if (original.isNull("requestId")) {
                        mHandler.obtainMessage(-1, "非法操作").sendToTarget();
                    } else {
                        int code = Integer.valueOf(original.getString("code"));
                        String desc = original.getString("desc");

                        if (code == 0) {
                            mHandler.obtainMessage(1, "上传成功，请等待2-8个工作日。").sendToTarget();
                        } else {
                            mHandler.obtainMessage(-1, desc).sendToTarget();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Bad JSON, a missing field or a non-numeric code lands here: the flag is
                    // released with no toast and no retry.
                    process = false;
                }
            }
        }).start();

    }

    /**
     * 清除照片
     */
    private void clearIdsPhoto() {

        // Every file in the ID folder is deleted, not just the three uploaded photos.
        File file = AppFileUtil.getIdsParentFile(mContext);

        for (File f : file.listFiles()) {
            if (f.exists()) {
                f.delete();
            }
        }

        String userKey = HandleBaseData.getUserKey();
        String virtualPhone = HandleBaseData.getVirtualPhone();

        // The status refresh, and with it the stopSelf call, happens only when a user key is
        // present and the virtual phone is non-null; otherwise the service keeps running.
        if (!StringUtil.isEmpty(userKey) && virtualPhone != null) {
            //无论如何更新数据用通知界面。
            getVirtualState();
        }
    }

    void getVirtualState() {
        String userNumber = HandleBaseData.getUserNumber();

        String virtualNumber = HandleBaseData.getVirtualPhone();

        String userKey = HandleBaseData.getUserKey();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userNo", userNumber);
        params.put("virtualPhone", virtualNumber);

        // The stored virtual phone is updated only on success. The update broadcast and the stop
        // happen on every outcome.
        GetVirtualPhoneStatus mGetVirtualPhoneStatus = new GetVirtualPhoneStatus(new AsyncCallBack<VirtualPhone>() {

            @Override
            public void callback(State state, VirtualPhone t) {
                if (state == State.SUCCESS) {
                    HandleBaseData.upateVirtualPhone(MyApplication.appContext, t);
                }
                Intent it = new Intent("com.talrovik.fiveonenumber.sc.update_virtual_state");
                mContext.sendBroadcast(it);
                stopService();
            }
        }, mContext);
        mGetVirtualPhoneStatus.postExecute(params, userKey);
    }


    void stopService() {
        stopSelf();
    }


    /**
     * Reads the whole chosen file in 1 KB chunks and Base64-encodes it with the DEFAULT flag,
     * which inserts line breaks. Returns null if the file is missing or a read fails.
     */
    String getFileContent(IDType idType) {
        String result = null;

        File f = null;
        switch (idType) {
            case FRONT:
                f = new File(AppFileUtil.getIdsParentFile(mContext).getAbsoluteFile() + File.separator + "id_front.jpg");
                break;
            case REVERSE:
                f = new File(AppFileUtil.getIdsParentFile(mContext).getAbsoluteFile() + File.separator + "id_reverse.jpg");
                break;
            case IN_HAND:
                f = new File(AppFileUtil.getIdsParentFile(mContext).getAbsoluteFile() + File.separator + "id_in_hand.jpg");
                break;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(f);
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n = -1;
            while (true) {
                n = fis.read(buf);
                if (n == -1) {
                    break;
                }
                bos.write(buf, 0, n);
            }
            bos.close();
            fis.close();
            result = android.util.Base64.encodeToString(bos.toByteArray(), android.util.Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            //读取失败时返回null
        } catch (IOException e) {
            //读取失败时返回null
        } finally {
            // The streams may already be closed by the try block; closing again has no effect on
            // these types.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    void print(String msg) {
        LogUtil.debug(getClass(), msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debug(getClass(), "onStartCommand");

        initData();

        // The base Service implementation returns a sticky start mode, so the system may restart
        // the service after killing it, which runs initData again.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Selects which of the three fixed photo files getFileContent reads.
     */
    enum IDType {
        FRONT, REVERSE, IN_HAND
    }
}
