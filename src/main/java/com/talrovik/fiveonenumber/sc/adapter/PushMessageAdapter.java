/*
 * Binds push messages to list rows, showing each message's text and its date formatted as month,
 * day and time. Row views are recycled through a holder stored in the view tag, so the id lookups
 * happen only when a row is first inflated.
 */
package com.talrovik.fiveonenumber.sc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.model.PushMessage;
import com.talrovik.fiveonenumber.sc.util.DateFormat;

import java.util.List;

public class PushMessageAdapter extends MyBaseAdapter<PushMessage> {
    public PushMessageAdapter(Context context, List<PushMessage> data, int resource) {
        super(context, data, resource);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A null convertView means no recycled row is available, so the layout is inflated once
        // and its two text views are cached in the holder.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = listContainer.inflate(itemViewResource, null);
            mHolder.tvDate = (TextView) convertView.findViewById(R.id.push_msg_item_tv_time);
            mHolder.tvContent = (TextView) convertView.findViewById(R.id.pushmsg_item_tv_content);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        PushMessage pmsg = listData.get(position);
        mHolder.tvContent.setText(pmsg.getContent());
        mHolder.tvDate.setText(DateFormat.format(pmsg.getDate(),"MM月dd日 HH:mm"));
        return convertView;
    }
    static class ViewHolder {
        TextView tvDate;
        TextView tvContent;
    }

}
