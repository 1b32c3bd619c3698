package com.talrovik.fiveonenumber.sc.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.Message;
import com.talrovik.fiveonenumber.sc.receiver.MyNotification;
import com.talrovik.fiveonenumber.sc.util.LauncherBadge;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

/**
 * 转移系统短信到自定义短信数据库
 */
public class MigrateMessage {

    private Context mContext;
    MessageService msgService;

    public MigrateMessage(Context context) {
        mContext = context;
        msgService = new MessageService(mContext);
    }

    /**
     * 从系统短信中移除
     */
    public void moveSms() {

        if (StringUtil.isEmpty(HandleBaseData.getUserKey())
                || StringUtil.isEmpty(HandleBaseData.getAccessCode())) {
            //用户没有登录或者没有接入码
            return;
        }

        // Sorted by date descending, and only the first row is examined, so each call handles at
        // most one message.
        Cursor mcursor = mContext.getContentResolver().query(Uri.parse("content://sms"), null, null, null, "date DESC");

        if (mcursor != null && mcursor.moveToFirst()) {
            long id = mcursor.getLong(mcursor.getColumnIndex("_id"));
            long thread_id = mcursor.getLong(mcursor.getColumnIndex("thread_id"));
            String newaddress = mcursor.getString(mcursor.getColumnIndex("address"));
            String address = StringUtil.dealNumber(newaddress);
            int read = mcursor.getInt(mcursor.getColumnIndex("read"));
            String body = mcursor.getString(mcursor.getColumnIndex("body"));
            int status = mcursor.getInt(mcursor.getColumnIndex("status"));
            long date = mcursor.getLong(mcursor.getColumnIndex("date"));
            int type = mcursor.getInt(mcursor.getColumnIndex("type"));

            LogUtil.debug(getClass(), StringUtil.concat("sms >>> accessCode:" + HandleBaseData.getAccessCode() + " _id:", id + "", " thread_id:", thread_id + "", " address:", address, " read:", read + "", " body:", body, " status:", status + "", " date:", date + "", " type:", type + ""));

            // A containment test, not equality. With access code "1065", an address of "106512345"
            // passes and "13800000000" returns early.
            if (StringUtil.isEmpty(address) || !address.contains(HandleBaseData.getAccessCode())) {
                mcursor.close();
                return;
            }

            //收到的短信
            if (type == 1) {

                // Example: body "hello(来自于138 0000 0000)" gives the substring from the marker up
                // to the last ")". Stripping the non-digits leaves "13800000000" as the sender,
                // and "hello" is the content.
                int start = body.indexOf("(来自于");
                int end = body.lastIndexOf(")");

                // If either marker is missing, the message stays in the system store and nothing
                // is saved.
                if (start < 0 || end < 0) {
                    mcursor.close();
                    return;
                }

                String from = body.substring(start, end).replaceAll("[\\D]", "");
                String content = body.substring(0, start);

                LogUtil.debug(getClass(), "from:" + from + " content:" + content);

                Message mMessage = new Message();
                mMessage.setAddress(from);
                mMessage.setBody(content);
                mMessage.setDate(date);
                // Marked unread regardless of the system read flag.
                mMessage.setRead(0);
                String name = HandleBaseData.getContactNameByPhoneNumber(mContext, from);
                mMessage.setName(StringUtil.dealName(name));
                mMessage.setStatus(status);
                mMessage.setType(type);
                // The thread id is the sender's digits, so conversations group by the real sender
                // rather than by the system thread_id.
                mMessage.setThread_id(from);

                msgService.saveMessage(mMessage);
                MyNotification.getInstance().showMessage(mContext, StringUtil.isEmpty(mMessage.getName()) ? from : mMessage.getName(), content);

                // The system row is deleted only after the save and the notification.
                int deletedCount = deleteMsg(id);

                LogUtil.debug(getClass(), "conversations delete: " + deletedCount);

                // The unread count is queried after saving, then pushed to the launcher badge.
                int count = HandleBaseData.getUnReadMsg(mContext);

                //设置桌面小红点
                LauncherBadge mLauncherBadge = new LauncherBadge(mContext);
                mLauncherBadge.sendBadgeNumber(count);

                //发送广播
                Intent it = new Intent("upate_msg_data");
                mContext.sendBroadcast(it);
                mcursor.close();
            } else if (type == 4
                    || type == 2) {
                //发件箱或已发送的短信直接删除
                int deletedCount = deleteMsg(id);
                LogUtil.debug(getClass(), "delete: " + deletedCount);
                mcursor.close();
            } else {
                mcursor.close();
            }
        } else if (mcursor != null) {
            mcursor.close();
        }
    }

    int deleteMsg(long id) {
        return mContext.getContentResolver().delete(Uri.parse("content://sms/"), "_id=" + id, null);
    }

    /**
     * Logs the newest inbox row and changes nothing.
     */
    @SuppressWarnings("unused")
    void displayInbox() {
        Cursor mcursor = mContext.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, "date DESC");

        if (mcursor != null && mcursor.moveToFirst()) {
            long id = mcursor.getLong(mcursor.getColumnIndex("_id"));
            long thread_id = mcursor.getLong(mcursor.getColumnIndex("thread_id"));
            String address = mcursor.getString(mcursor.getColumnIndex("address"));
            int read = mcursor.getInt(mcursor.getColumnIndex("read"));
            String body = mcursor.getString(mcursor.getColumnIndex("body"));
            int status = mcursor.getInt(mcursor.getColumnIndex("status"));
            long date = mcursor.getLong(mcursor.getColumnIndex("date"));
            int type = mcursor.getInt(mcursor.getColumnIndex("type"));

            LogUtil.debug(getClass(), StringUtil.concat("inbox >>> _id:", id + "", " thread_id:", thread_id + "", " address:", address, " read:", read + "", " body:", body, " status:", status + "", " date:", date + "", " type:", type + ""));
        }
        if (mcursor != null) {
            mcursor.close();
        }
    }
}
