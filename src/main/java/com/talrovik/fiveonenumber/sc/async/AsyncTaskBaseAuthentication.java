/*
 * Signs and posts one request to the URL that a subclass supplies, then checks and parses the JSON
 * reply and hands a State plus a typed result to an AsyncCallBack. The constructor fixes a random
 * requestId and a timestamp. Callers may add a progress dialog and a connect timeout, then must
 * call postExecute, which builds the sorted, hashed payload and starts the task. doInBackground
 * posts it, rejects replies whose requestId differs, and lets parseState and the subclass's
 * parseResult fill mState and t. onPostExecute dismisses the dialog and reports on the UI thread.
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
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is whatever parseResult builds from the reply body.
 */
public abstract class AsyncTaskBaseAuthentication<T> extends
        AsyncTask<Map<String, Object>, Integer, Boolean> {

    protected Gson mGson;

    private Context mContext;

    /**
     * Starts as FAILURE, so a callback sees failure unless a later step replaces it; it always
     * refers to one of the shared enum constants.
     */
    protected State mState = State.FAILURE;

    private AsyncCallBack<T> mAsyncCallBack;

    protected T t;

    /**
     * Generated once per task, sent inside the signed map and compared with the requestId echoed
     * in the reply.
     */
    protected String requestId;

    protected String timeStamp;

    private String url;// http url

    // dialog
    CustomizeDialog mDialog;

    /**
     * Set only by postExecute when a signKey is given; calling execute() directly leaves it false
     * and makes doInBackground throw.
     */
    boolean handledBaseData;

    /**
     * Stays 0 unless setConnectTimeOut is called, and is passed unchanged to HttpClient.
     */
    int connectTimeOut;

    public AsyncTaskBaseAuthentication(AsyncCallBack<T> mAsyncCallBack,
            Context context) {
        this.mAsyncCallBack = mAsyncCallBack;
        mContext = context;
        mGson = new Gson();
        genericBase();
    }

    /**
     * Runs from the constructor, so the subclass's getUrl executes before the subclass's own
     * fields are initialised and must not rely on them.
     */
    private void genericBase() {
        requestId = UUID.randomUUID().toString();
        timeStamp = getTimeStamp();
        setUrl(getUrl());
    }

    /**
     * Builds the dialog only once; later calls with other arguments are ignored, and with a null
     * context no dialog is ever shown.
     */
    public AsyncTaskBaseAuthentication<?> setNeedDialog(
            boolean isCancelable, String msg) {
        if (mContext != null) {
            if (mDialog == null) {
                mDialog = new CustomizeDialog(mContext);
                mDialog.configProgressDialog(isCancelable, msg);
            }
        }
        return this;
    }

    private void showDialog() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * Any exception from dismiss, for example when the window is already gone, is swallowed so
     * that the callback still runs.
     */
    private void dismissDialog() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Sets the connect timeout used for the request.
     * 
     * @param connectTimeOut
     * @return this task
     */
    public AsyncTaskBaseAuthentication<T> setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
        return this;
    }

    @Override
    protected Boolean doInBackground(Map<String, Object>... params) {
        if (isCancelled()) {
            return false;
        }
        if (url == null) {
            mState = State.FAILURE.setMsg("url is not valid!");
            return false;
        }
        // Thrown on the worker thread when the task was started without postExecute.
        if (!handledBaseData) {
            throw new RuntimeException(
                    "Please call postExcute method to excute the Task.");
        }
        if (mContext != null && !ConfigUtil.isNetworkConnected(mContext)) {
            mState = State.FAILURE.setCode(-1111).setMsg("网络连接不可用!");
            return false;
        }
        String result;
        try {
            // Only the first map is posted; postExecute passes exactly one.
            result = new HttpClient(url).setConnectTimeOut(connectTimeOut).post(params[0]);
            if (StringUtil.isEmpty(result)) {
            	mState = State.FAILURE.setCode(-1111).setMsg("响应数据异常!");
                return false;
            }
            try {
                result = result.trim();
                JSONObject original = new JSONObject(result);
                // A reply with no requestId, or with a JSON null there, is rejected before any
                // further parsing.
                if(original.isNull("requestId")){
    				mState = State.FAILURE.setCode(-1111).setMsg("非法操作!");
    				return false;
                }
                String requestId = original.getString("requestId");
                if (!StringUtil.isEmpty(requestId)) {
                    if (!this.requestId.equals(requestId)) {
                        this.mState = State.FAILURE
                                .setCode(1385012)
                                .setMsg(
                                        "The request field requestId isn't consistent with the response domain ");
                        return false;
                    }
                    // These echo fields are stripped so that parseResult sees only code, desc and
                    // data.
                    original.remove("commType");
                    original.remove("requestId");
                    // Short-circuit order matters: t is assigned only when code is 0, and a null
                    // parseResult still yields false even though mState is already SUCCESS.
                    if (parseState(original)
                            && ((t = parseResult(original.toString())) != null)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // 参数错误的请求返回信息
                    mState = State.FAILURE.setCode(-1111).setMsg("参数错误！>>>" + result
                            + "<<<");
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                mState = State.FAILURE.setCode(-1111).setMsg("数据异常！>>>"+result+"<<<");
                return false;
            }
        } catch (IOException e) {
            // An IOException from the post is reported with code -9999 instead of -1111.
            e.printStackTrace();
            mState = State.FAILURE.setMsg("网络连接异常！");
            mState.setCode(-9999);
            return false;
        }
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
        if (!isCancelled()) {
            if (!result) {
                LogUtil.info(getClass(), "code:" + mState.getCode() + " msg:"
                        + mState.getMsg());
            }
            // these codes clear the stored user data
            if (mState.getCode()==1003 || mState.getCode()==1001){
            	// The broadcast lets other components react after the stored user data has been
            	// cleared.
            	HandleBaseData.clearUserData();
            	if(mContext!=null){
            		mContext.sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_virtual_state"));
            	}
            }
            // Fires on failure too, with t possibly null; the callback must check the state first.
            mAsyncCallBack.callback(mState, t);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    protected AsyncTaskBaseAuthentication<T> setUrl(String url)
            {
        this.url = url;
        return this;
    }

    /**
     * Signs the request params and executes the task.
     * 
     * @param params
     *            params who will be putted to request interface
     * @param signKey
     *            key used for the request signature
     */
    public final void postExecute(Map<String, Object> params, String signKey) {
    	// 检查action是否为空
        if (StringUtil.isEmpty(url)) {
        	throw new IllegalArgumentException("The parameter:'action' is null!");
        }
        // 如果signKey为空  log说明
        if (StringUtil.isEmpty(signKey)) {
            LogUtil.info(getClass(), "The parameter:'signKey' is null!");
        } else {
            handledBaseData = true;
            // Sorted keys fix the order in which the hash input is concatenated: with params
            // {b:"2", a:"1"} the values join as a, b, channel, key, phoneOs, requestId, timeStamp,
            // version, with no separators.
            Map<String, Object> map = new TreeMap<String, Object>(
                    new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2)
                        {
                            return o1.compareTo(o2);
                        }
                    });
            map.putAll(params);
            // The top-level body keeps the caller's params unchanged, alongside the encoded
            // "request" field.
            Map<String, Object> postMap = new HashMap<String, Object>();
            postMap.putAll(params);
            map.put("requestId", requestId);
            map.put("version", PackageUtil.getInstance().getAppVersion());
            map.put("channel",
                    ((String) PackageUtil.getInstance().getApplicationMetaData(
                            "UMENG_CHANNEL")).toUpperCase());
            map.put("phoneOs", "1");
            map.put("timeStamp", timeStamp);
            // The key joins the sorted values that the hash covers.
            map.put("key", signKey);
            StringBuffer signContent = new StringBuffer("");
            Iterator<String> values = map.keySet().iterator();
            while (values.hasNext()) {
                String key = values.next();
                // Photo fields stay in the JSON payload but are left out of the hash input.
                if (key.equals("facePhoto") || key.equals("backPhoto") || key.equals("handPhoto")) {
                	continue;
                }
                signContent.append(map.get(key));
            }
            // hashCode
            map.put("hashCode", MD5Util.MD5(signContent.toString()));
            signContent.setLength(0);
            // The whole sorted map, hashCode included, is turned into JSON by Gson, then
            // Base64-encoded.
            postMap.put("request", Base64.encode(mGson.toJson(map)));
            map.clear();
            execute(postMap);
        }
    }

    /**
     * Milliseconds since the epoch as decimal text, taken at construction time and not at send
     * time.
     */
    private String getTimeStamp() {
        return "" + System.currentTimeMillis();
    }

    /**
     * Example: {"code":"1001","desc":"x"} sets FAILURE with code 1001 and returns false, and
     * onPostExecute then clears the user data.
     */
    protected boolean parseState(JSONObject jsonObj) throws JSONException{
        int code = Integer.valueOf(jsonObj.getString("code"));
        String msg = String.valueOf(jsonObj.getString("desc"));
        boolean success;
        if (code == 0) {
            mState = State.SUCCESS.setCode(code).setMsg(msg);
            success = true;
        } else {
            mState = State.FAILURE.setCode(code).setMsg(msg);
            success = false;
        }
        return success;
    }

    /**
     * Receives the reply JSON without requestId and commType; returning null makes the task report
     * failure.
     */
    protected abstract T parseResult(String result);

    /**
     * Called from the constructor; a null return makes doInBackground fail, and an empty one makes
     * postExecute throw.
     */
    protected abstract String getUrl();
}
