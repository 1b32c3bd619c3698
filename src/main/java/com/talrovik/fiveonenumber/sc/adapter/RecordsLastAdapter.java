/*
 * Binds the latest call records to list rows with a direction icon, a name or number, and a time,
 * and opens the detail screen when a row's arrow view is tapped. The row position is stored on the
 * arrow view and read back at click time. enterDetail uses that position to pick the record whose
 * name and normalized number go into the intent.
 */
package com.talrovik.fiveonenumber.sc.adapter;

import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.activity.RecordDetailActivity;
import com.talrovik.fiveonenumber.sc.model.RecordsLast;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class RecordsLastAdapter extends MyBaseAdapter<RecordsLast> {

    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");

    public RecordsLastAdapter(Context context, List<RecordsLast> data, int resource) {
        super(context, data, resource);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = listContainer.inflate(itemViewResource, null);
            mHolder = new ViewHolder();
            mHolder.ivType = ((ImageView) convertView.findViewById(R.id.records_item_iv_type));
            mHolder.tvName = ((TextView) convertView.findViewById(R.id.records_item_tv_name));
            mHolder.tvNumber = ((TextView) convertView.findViewById(R.id.records_item_tv_number));
            mHolder.tvTime = ((TextView) convertView.findViewById(R.id.records_item_tv_time));
            mHolder.tvArrow = ((TextView) convertView.findViewById(R.id.records_item_tv_arrow));
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        RecordsLast mCallRecord = listData.get(position);

        // Unknown types fall back to the incoming icon.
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
        // The tag is rewritten on every bind, so a recycled row's arrow points to the row it now
        // shows rather than the one it was first inflated for.
        mHolder.tvArrow.setTag(position);

        if (StringUtil.isEmpty(mCallRecord.getName())) {
            mHolder.tvNumber.setVisibility(View.GONE); // 无姓名时隐藏号码栏，姓名栏显示号码
            mHolder.tvName.setText(StringUtil.genericPhone(mCallRecord.getNumber()));
        } else {
            mHolder.tvNumber.setText(StringUtil.genericPhone(mCallRecord.getNumber()));
            // Visibility is restored explicitly because a recycled row may have had its number
            // view hidden by an earlier record without a name.
            mHolder.tvNumber.setVisibility(View.VISIBLE);
            mHolder.tvName.setText(StringUtil.dealName(mCallRecord.getName()));
        }
        mHolder.tvTime.setText(sdf.format(new java.sql.Date(mCallRecord.getDate())));
        // A new listener is attached on each bind, and it reads the position from the tag at click
        // time instead of capturing the bind-time value.
        mHolder.tvArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDetail((Integer) v.getTag());
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView ivType;
        TextView tvName;
        TextView tvNumber;
        TextView tvTime;
        TextView tvArrow;
    }

    /**
     * Starts the detail screen with the record's raw name and its number passed through
     * StringUtil.dealNumber; the genericPhone display formatting is not applied here.
     */
    void enterDetail(int position) {
        Intent intent = new Intent(context, RecordDetailActivity.class);
        intent.putExtra("contactName", listData.get(position).getName());
        intent.putExtra("contactNumber", StringUtil.dealNumber(listData.get(position).getNumber()));
        context.startActivity(intent);
    }
}
