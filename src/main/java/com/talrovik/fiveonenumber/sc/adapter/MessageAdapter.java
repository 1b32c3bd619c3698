/*
 * Renders one row per conversation summary: the body, a date formatted as month, day, hour and
 * minute, and a title. The title falls back to the formatted address when no name is stored. It is
 * drawn in red when the conversation has unread messages and in the normal setting color
 * otherwise. Both branches set the color so that a recycled row never keeps the previous row's
 * color.
 */
package com.talrovik.fiveonenumber.sc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.model.MessageLast;
import com.talrovik.fiveonenumber.sc.util.DateFormat;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.List;

public class MessageAdapter extends MyBaseAdapter<MessageLast> {

    public MessageAdapter(Context conext, List<MessageLast> data, int resource) {
        super(conext, data, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = listContainer.inflate(itemViewResource, null);
            mHolder.tvName = (TextView) convertView.findViewById(R.id.msg_item_tv_name);
            mHolder.tvDate = (TextView) convertView.findViewById(R.id.msg_item_tv_time);
            mHolder.tvBody = (TextView) convertView.findViewById(R.id.msg_item_tv_info);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        MessageLast msgLast = listData.get(position);
        mHolder.tvBody.setText(msgLast.getBody());
        mHolder.tvDate.setText(DateFormat.format(msgLast.getDate(), "MM月dd日 HH:mm"));
        String name = "";
        // Whenever StringUtil.isEmpty reports no name, the address is passed through genericPhone
        // and shown in its place.
        if (StringUtil.isEmpty(msgLast.getName())) {
            name = StringUtil.genericPhone(msgLast.getAddress());
        } else {
            name = msgLast.getName();
        }
        mHolder.tvName.setText(name);
        // 存在未读消息
        if (msgLast.getNewCount()>0) {
            mHolder.tvName.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            mHolder.tvName.setTextColor(context.getResources().getColor(R.color.common_setting_font));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvDate;
        TextView tvBody;
    }

}
