/*
 * Binds one contact's call records to detail rows that show a direction icon, a date, a time of
 * day, and either the call length or a missed-call label. Rows are recycled through a holder kept
 * in the view tag. The two formatters split one timestamp into separate date and time columns.
 */
package com.talrovik.fiveonenumber.sc.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.model.CallRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecordDetailAdapter extends MyBaseAdapter<CallRecord> {

    SimpleDateFormat dateSDF = new SimpleDateFormat("MM 月dd 日");
    SimpleDateFormat timeSDF = new SimpleDateFormat("HH:mm");

    public RecordDetailAdapter(Context context, List<CallRecord> data, int resource) {
        super(context, data, resource);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = listContainer.inflate(itemViewResource, null);
            mHolder = new ViewHolder();
            mHolder.ivType = ((ImageView) convertView.findViewById(R.id.record_detail_item_iv_type));
            mHolder.tvDate = ((TextView) convertView.findViewById(R.id.record_detail_item_tv_date));
            mHolder.tvDuration = ((TextView) convertView.findViewById(R.id.record_detail_item_tv_duration));
            mHolder.tvTime = ((TextView) convertView.findViewById(R.id.record_detail_item_tv_time));
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        CallRecord mCallRecord = listData.get(position);

        // Any type other than incoming, outgoing or missed falls back to the incoming icon.
        switch (mCallRecord.getType()) {
            case CallLog.Calls.INCOMING_TYPE:
                mHolder.ivType.setImageResource(R.drawable.ic_record_income);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                mHolder.ivType.setImageResource(R.drawable.ic_record_outgoing);
                break;
            case CallLog.Calls.MISSED_TYPE:
                mHolder.ivType.setImageResource(R.drawable.ic_record_missed);
                break;
            default:
                mHolder.ivType.setImageResource(R.drawable.ic_record_income);
                break;
        }
        int duration = mCallRecord.getDuration();
        // Missed calls show a fixed label in place of the duration; every other type shows the
        // formatted seconds.
        if (mCallRecord.getType() == CallLog.Calls.MISSED_TYPE) {
            mHolder.tvDuration.setText("未接电话");
        } else {
            mHolder.tvDuration.setText(formatDuration(duration));
        }
        // Both columns format the same epoch-millisecond value, so they always describe the same
        // moment.
        mHolder.tvDate.setText(dateSDF.format(new Date(mCallRecord.getDate())));
        mHolder.tvTime.setText(timeSDF.format(new Date(mCallRecord.getDate())));
        convertView.setClickable(true); // disable listView's onItemClick
        return convertView;
    }

    /**
     * Splits a second count into whole minutes and leftover seconds, so 125 gives 2 and 5 and the
     * text "2 分5 秒", and 0 gives "0 分0 秒"; no space is appended before the seconds number.
     */
    String formatDuration(int duration) {
        int minutes = duration / 60;
        int second = duration % 60;
        StringBuffer sb = new StringBuffer();
        return sb.append(minutes).append(" 分").append(second).append(" 秒").toString();
    }

    static class ViewHolder {
        ImageView ivType;
        TextView tvDate;
        TextView tvDuration;
        TextView tvTime;
    }
}
