/*
 * Shows blocked phone numbers with their memo and a remove button on each row. Pressing remove
 * sends a delete request built from the user's number, virtual number and key, all taken from
 * HandleBaseData. On success the entry is dropped from the shared list and the adapter refreshes.
 * In every case the owning activity is handed the current list, and a toast reports the outcome.
 */
package com.talrovik.fiveonenumber.sc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.activity.BlacklistActivity;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.DeleteUserBlackPhone;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.model.BlackPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlacklistAdapter extends MyBaseAdapter<BlackPhone> {
    private BlacklistActivity mContext;

    public BlacklistAdapter(Context context, List<BlackPhone> data, int resource) {
        super(context, data, resource);
        // The cast throws ClassCastException if the adapter is built with any context other than a
        // BlacklistActivity.
        mContext = (BlacklistActivity) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = listContainer.inflate(itemViewResource, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.blacklist_tv_item_name);
            holder.number = (TextView) convertView.findViewById(R.id.blacklist_tv_item_number);
            holder.remove = (Button) convertView.findViewById(R.id.blacklist_btn_item_remove);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(getItem(position).getMsgMemo());
        holder.number.setText(StringUtil.dealNumber(getItem(position).getBlackPhone()));
        // The listener is replaced on every bind because a recycled row still carries the listener
        // for the position it last showed.
        holder.remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeBlackNumber(getItem(position).getBlackPhone(), position);
            }
        });
        return convertView;
    }

    private void removeBlackNumber(String blackphone, final int position) {
        // The item is captured by reference before the asynchronous request, so the callback
        // removes that exact object even if positions have shifted by the time the response
        // arrives.
        final BlackPhone item = getItem(position);
        Map<String, Object> params = new HashMap<String, Object>();
        String userNumber = HandleBaseData.getUserNumber();
        String virtualNumber = HandleBaseData.getVirtualPhone();
        String userKey = HandleBaseData.getUserKey();
        params.put("userNo", userNumber);
        params.put("virtualPhone", virtualNumber);
        params.put("blackPhone", blackphone);
        new DeleteUserBlackPhone(new AsyncCallBack<Boolean>() {
            @Override
            public void callback(State state, Boolean t) {
                if (state == State.SUCCESS) {
                    listData.remove(item);
                    notifyDataSetChanged();
                }
                // This also runs on failure, so the activity is refreshed with the unchanged list.
                mContext.updateListView(listData);
                CustomizeToast.show(context, state == State.SUCCESS ? "移除成功" : "移除失败", 1);
            }
        }, context).setNeedDialog(false, null).postExecute(params, userKey);
    }

    static class ViewHolder {
        public TextView name;
        public TextView number;
        public Button remove;
    }

}
