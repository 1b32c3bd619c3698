/*
 * Shows each stored period as a time range, a list of weekday labels and an enabled checkbox.
 * Tapping the checkbox sends a status change for that period's id, together with the user's
 * numbers and key. The reply sets the item's isValid flag and refreshes the list, and the reply
 * state's message is shown as a toast. The constructor casts its context to UserDisturbancePeriod,
 * which also serves as the context for the request and the toast.
 */
package com.talrovik.fiveonenumber.sc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.activity.UserDisturbancePeriod;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.UserPeriodSetStatus;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.model.UserPeriod;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriodAdapter extends MyBaseAdapter<UserPeriod> {
    private UserDisturbancePeriod mContext;

    public PeriodAdapter(Context context, List<UserPeriod> data, int resource) {
        super(context, data, resource);
        mContext = (UserDisturbancePeriod) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewholder holder;
        if (convertView == null) {
            holder = new Viewholder();
            convertView = listContainer.inflate(itemViewResource, null);
            holder.mtvTime = (TextView) convertView.findViewById(R.id.period_tv_time);
            holder.mtvDate = (TextView) convertView.findViewById(R.id.period_tv_date);
            holder.mcbApplied = (CheckBox) convertView.findViewById(R.id.period_cb_applied);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }
        UserPeriod period = getItem(position);

        String weeks = period.getWeeks();
        StringBuilder date = new StringBuilder();
        // Each digit 1 to 7 found in the weeks string adds one label, Monday first and Sunday
        // last. The labels follow this fixed order however the digits are ordered in the string,
        // and every label after Monday carries a leading comma.
        if (weeks.contains("1")) {
            date.append("周一");
        }
        if (weeks.contains("2")) {

            date.append(",周二");
        }
        if (weeks.contains("3")) {

            date.append(",周三");
        }
        if (weeks.contains("4")) {

            date.append(",周四");
        }
        if (weeks.contains("5")) {

            date.append(",周五");
        }
        if (weeks.contains("6")) {

            date.append(",周六");
        }
        if (weeks.contains("7")) {

            date.append(",周日");
        }
        String date2 = date.toString();
        // Strips the leading comma left when Monday is absent; for example, weeks "35" builds
        // ",周三,周五", which becomes "周三,周五".
        if (date2.startsWith(",")) {
            date2 = date2.substring(1);
        }
        // Times must be strings in HHmm form with at least two characters, otherwise substring
        // throws. For example, start "0830" and end "1800" give "08:30 至 18:00".
        holder.mtvTime.setText(period.getStartTime().substring(0, 2) + ":" + period.getStartTime().substring(2) + " 至 "
                + period.getEndTime().substring(0, 2) + ":" + period.getEndTime().substring(2));
        holder.mtvDate.setText(date2);
        holder.mcbApplied.setChecked(period.getIsValid() == 1);
        // This captures the checkbox state as set from the data at bind time. A tap toggles the
        // box before onClick runs, so this value is the state from before the tap.
        final boolean checked = holder.mcbApplied.isChecked();
        holder.mcbApplied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setApplied(checked, position);
            }
        });
        return convertView;
    }

    private void setApplied(final boolean ischecked, final int pos) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userNo", HandleBaseData.getUserNumber());
        params.put("virtualPhone", HandleBaseData.getVirtualPhone());
        // actType is the inverse of the state before the tap: a checked box sends "0" and an
        // unchecked one sends "1". operType is always "3".
        params.put("actType", ischecked ? "0" : "1");
        params.put("operType", "3");
        params.put("id", getItem(pos).getId());
        new UserPeriodSetStatus(new AsyncCallBack<Void>() {

            @Override
            public void callback(State state, Void t) {
                CustomizeToast.show(mContext, state.getMsg(), 1);
                // On success the item takes the new state; on failure it is reset to the state
                // before the tap. notifyDataSetChanged then rebinds the checkbox, so a box toggled
                // by a failed request reverts.
                if (state == State.SUCCESS) {
                    listData.get(pos).setIsValid(ischecked ? 0 : 1);
                } else {
                    listData.get(pos).setIsValid(ischecked ? 1 : 0);
                }
                notifyDataSetChanged();
            }
        }, mContext).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
    }

    class Viewholder {
        TextView mtvTime;
        TextView mtvDate;
        CheckBox mcbApplied;
    }
}
