/*
 * Runs a signed POST request off the main thread and delivers the outcome to a callback. The
 * constructor fixes a request id, a timestamp and the URL. postExecute signs the sorted parameters
 * and starts the task. doInBackground posts them, checks the echoed request id, and passes the
 * stripped body to parseState and the subclass's parseResult. onPostExecute clears stored data on
 * some codes and then calls back.
 */
package com.talrovik.fiveonenumber.sc.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.net.HttpClient;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.Base64;
import com.talrovik.fiveonenumber.sc.util.ConfigUtil;
import com.talrovik.fiveonenumber.sc.util.MD5Util;
import com.talrovik.fiveonenumber.sc.util.PackageUtil;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncTaskBase<T> extends AsyncTask<Map<String, Object>, Integer, Boolean> {
    /**
     * This stays FAILURE unless a check or parseState replaces it, and the callback receives it
     * either way.
     */
    protected State mState = State.FAILURE;// 操作结果
    private AsyncCallBack<T> mAsyncCallBack;
    protected Gson mGson;
    private String url;
    protected T t;// 返回结果
    protected String requestId;
    protected String timeStamp;
    private Context mContext;
    CustomizeDialog mDialog;
    int connectTimeOut;
    /**
     * Only postExecute sets this, and only with a non-empty key, so doInBackground throws if the
     * task was started directly through execute.
     */
    boolean handledBaseData;
    public AsyncTaskBase(AsyncCallBack<T> asyncCallBack, Context context) {
        mAsyncCallBack = asyncCallBack;
        mContext = context;
        mGson = new Gson();
        // getUrl is called from the constructor, so a subclass's getUrl runs before that
        // subclass's field initializers and must not rely on its instance fields.
        genericBase();
    }

    /**
     * 生成请求ID、时间戳并设置请求地址
     */
    private void genericBase() {
        requestId = UUID.randomUUID().toString();
        timeStamp = getTimeStamp();
        setUrl(getUrl());
    }

    /**
     * 设置取消功能 执行时显示
     *
     * @param isCancelable
     * @param msg
     * @return
     */
    public AsyncTaskBase<?> setNeedDialog(boolean isCancelable, String msg) {
        // The dialog is created once and only when a context exists; later calls keep the first
        // message and the first cancel setting.
        if (mContext != null && mDialog == null) {
            mDialog = new CustomizeDialog(mContext);
            mDialog.configProgressDialog(isCancelable, msg);
        }
        return this;
    }

    private void showDialog() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    private void dismissDialog() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /***
     * 设置超时时间
     *
     * @param time
     */
    public AsyncTaskBase<T> setConnectTimeOut(int time) {
        connectTimeOut = time;
        return this;
    }

    @Override
    protected Boolean doInBackground(Map<String, Object>... params) {
        if (isCancelled()) {
            return Boolean.FALSE;
        }
        // The checks run in order: cancellation, a URL, use of postExecute, then connectivity.
        // Each one that fails stops the task before any network call is made.
        if (url == null) {
            mState = State.FAILURE.setMsg("url is not valid!");
            return Boolean.FALSE;
        }
        if (!handledBaseData) {
            throw new RuntimeException("Please call postExcute method to excute the Task.");
        }
        if (mContext != null && !ConfigUtil.isNetworkConnected(mContext)) {
            mState = State.FAILURE.setCode(-1111).setMsg("网络连接不可用!");
            return Boolean.FALSE;
        }
        String result = "";
        try {
            result = new HttpClient(url).setConnectTimeOut(connectTimeOut).post(params[0]);
            if (StringUtil.isEmpty(result)) {
                mState = State.FAILURE.setCode(-1111).setMsg("响应数据异常!");
                return Boolean.FALSE;
            }
            try {
                // Trims the spaces around the body. Spaces inside string values stay.
                result = result.trim();
                JSONObject original = new JSONObject(result);
                if (original.isNull("requestId")) {
                    mState = State.FAILURE.setCode(-1111).setMsg("非法操作!");
                    return Boolean.FALSE;
                }
                String requestId = original.getString("requestId");
                // A non-empty requestId that differs from the one this task sent rejects the
                // response; an empty one falls through to the parameter error below.
                if (!StringUtil.isEmpty(requestId)) {
                    if (!this.requestId.equals(requestId)) {
                        mState = State.FAILURE.setCode(1385012).setMsg("The request field requestId isn't consistent with the response domain ");
                        return Boolean.FALSE;
                    }
                    // The envelope fields are removed so that parseState and parseResult see only
                    // the payload, meaning a body of requestId, commType, code, desc and the rest
                    // leaves code, desc and the rest.
                    original.remove("commType");
                    original.remove("requestId");
                    // The task succeeds only when the code is 0 and the subclass returns a
                    // non-null result; t is assigned even when parseResult returns null.
                    if (parseState(original) && (t = parseResult(original.toString())) != null) {
                        return Boolean.TRUE;
                    }
                } else {
                    mState = State.FAILURE.setCode(-1111).setMsg("参数错误！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mState = State.FAILURE.setCode(-1111).setMsg("数据异常！");
            }
        } catch (IOException e) {
            mState = State.FAILURE.setMsg("网络连接异常！");
            mState.setCode(-9999);
        }

        return Boolean.FALSE;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        dismissDialog();
        if (isCancelled()) {
            return;
        }
        if (!result)
            LogUtil.info(this.getClass(), "code:" + mState.getCode() + " msg:" + mState.getMsg());
        // Codes 1001 and 1003 clear the stored user data and broadcast a virtual-state update,
        // while 2001 clears only the virtual phone. This happens before the callback, so the
        // callback sees the cleared state.
        if (mState.getCode() == 1003 || mState.getCode() == 1001) {
            HandleBaseData.clearUserData();
            if (mContext != null) {
                Intent intent = new Intent("com.talrovik.fiveonenumber.sc.update_virtual_state");
                mContext.sendBroadcast(intent);
            }
        } else if (mState.getCode() == 2001) {
            HandleBaseData.clearVirtualPhone();
        }
        // The callback runs after success and failure alike, with the current state and whatever t
        // holds.
        mAsyncCallBack.callback(mState, t);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    protected abstract String getUrl();

    protected AsyncTaskBase<T> setUrl(String addr) {
        url = addr;
        return this;
    }

    /**
     * Builds the request by copying the caller's map twice: once into a key-sorted map for
     * signing, and once as the form that is submitted. If the key is empty, the task only logs,
     * never runs, and never calls back.
     */
    public final void postExecute(Map<String, Object> map, String key) {
        if (StringUtil.isEmpty(url)) {
            throw new IllegalArgumentException("The parameter:'action' is null!");
        }
        if (StringUtil.isEmpty(key)) {
            LogUtil.info(this.getClass(), "The parameter:'signKey' is null!");
        } else {
            handledBaseData = true;
            // The comparator is plain String order, so the map iterates its keys alphabetically,
            // and the signature depends on that order.
            final Map<String, Object> request = new TreeMap<String, Object>(new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    return s.compareTo(t1);
                }
            });
            request.putAll(map);
            Map<String, Object> submit = new HashMap<String, Object>();
            submit.putAll(map);
            request.put("requestId", requestId);
            request.put("version", PackageUtil.getInstance().getAppVersion());
            request.put("channel",
                    ((String) PackageUtil.getInstance().getApplicationMetaData("UMENG_CHANNEL")).toUpperCase());
            request.put("phoneOs", "1"); //1:android
            request.put("timeStamp", timeStamp);
            request.put("key", key);
            StringBuffer sb = new StringBuffer("");
            Set<String> keySet = request.keySet();
            // Values are joined without separators in key order. With caller keys a=1 and b=2, the
            // hashed text starts "12" and continues with the channel, key, phoneOs, requestId,
            // timeStamp and version values. hashCode is added afterward, so it is not part of the
            // hash.
            for (String k : keySet) {
                sb.append(request.get(k));
            }
            String md5 = MD5Util.MD5(sb.toString());
            request.put("hashCode", md5);
            sb.setLength(0);
            // The whole sorted map, including the key and the hash, is sent as Base64 JSON under
            // "request" alongside the caller's original fields.
            submit.put("request", Base64.encode(mGson.toJson(request)));
            execute(submit);
        }
    }

    private String getTimeStamp() {
        return "" + System.currentTimeMillis();
    }

    protected boolean parseState(JSONObject jsonObj)
            throws JSONException {
        boolean success = false;
        // 包含返回状态code和信息
        int code = Integer.valueOf(jsonObj.getString("code")).intValue();
        String msg = String.valueOf(jsonObj.getString("desc"));

        // code is read as a string and parsed; only 0 counts as success, and any other value
        // becomes the failure state together with desc.
        if (code == 0) {
            mState = State.SUCCESS.setCode(code).setMsg(msg);
            success = true;
        } else {
            mState = State.FAILURE.setCode(code).setMsg(msg);
        }
        return success;
    }

    protected abstract T parseResult(String jsonStr);
}
