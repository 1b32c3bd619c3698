/*
 * Shows the user's invitation rewards as a list and lets them redeem the ones not yet used.
 * onCreate calls loadData, which fetches the invitations in the background, and then builds a
 * CommonAdapter over the shared list field. Each later refill of that list plus
 * notifyDataSetChanged redraws the rows. Each row's button carries a string tag: "1" means it can
 * be redeemed and "0" means it cannot, and the click handler calls exchange only for a non-zero
 * tag. exchange checks the virtual phone, posts the redemption and reloads the list on success.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.CommonAdapter;
import com.talrovik.fiveonenumber.sc.adapter.ViewHolder;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.ExchangeMyInvitation;
import com.talrovik.fiveonenumber.sc.async.impl.QueryInvitationList;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.model.Invitation;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.view.WebActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 兑换记录界面
 */
public class ExchangeRecordsActivity extends BaseActivity {

    @ViewAnnotation(id = R.id.exchange_records_btn_back, onClick = "onClick")
    Button btnBack;
    @ViewAnnotation(id = R.id.exchange_records_lv_listview)
    ListView listView;
    @ViewAnnotation(id = R.id.exchange_records_tv_nodata)
    TextView noData;
    /**
     * Backing list handed to the adapter. loadData clears and refills this same instance instead
     * of replacing it, so the adapter keeps reading the current rows.
     */
    List<Invitation> list = new ArrayList<>();
    CommonAdapter<?> adapter;
    /**
     * Reads only the date part of each valid time, so a parsed value always falls at midnight at
     * the start of that day.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_exchange_records);
        loadData();
        adapter = new CommonAdapter<Invitation>(this, list, R.layout.adapter_exchange_records_item) {

            @Override
            public void convert(ViewHolder helper, final Invitation item) {
                helper.setText(R.id.exchange_records_item_tv_info, "邀请 " + item.getRealPhone() + " 获得" + item.getFee() + "元");
                helper.setText(R.id.exchange_records_item_tv_date, item.getInvitationTime() + " 有效期至 " + item.getValidTime());
                Button enter = helper.getView(R.id.exchange_records_item_btn_use);
                // Status "0" enables the button and tags it "1", so it can be redeemed. Statuses
                // "1" and "2" disable it and tag it "0". Any other status leaves the button's
                // enabled state, background and tag as they were.
                if (item.getStatus().equals("0")) {
                    enter.setEnabled(true);
                    enter.setBackgroundResource(R.drawable.ic_exchange_unuse);
                    enter.setTag("1");
                } else if (item.getStatus().equals("1")) {
                    enter.setEnabled(false);
                    enter.setTag("0");
                    enter.setBackgroundResource(R.drawable.ic_exchange_used);
                } else if (item.getStatus().equals("2")) {
                    enter.setEnabled(false);
                    enter.setBackgroundResource(R.drawable.ic_exchange_used);
                    enter.setTag("0");
                }
                // An empty valid time skips the expiry check, so the status alone decides the
                // button.
                if (!StringUtil.isEmpty(item.getValidTime())) {
                    Calendar c1 = Calendar.getInstance();
                    Calendar c2 = Calendar.getInstance();
                    c1.setTime(new Date());
                    // If parsing fails, c2 keeps the moment it was created, which is nearly the
                    // same as c1. The comparison below then normally does not mark the row
                    // expired.
                    try {
                        c2.setTime(sdf.parse(item.getValidTime()));
                        // The date is valid to its end, so the item expires at the next midnight.
                        c2.add(Calendar.DATE, 1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Compares in whole seconds. A valid time for day D parses to D 00:00 and
                    // becomes D+1 00:00 after adding one day. The item therefore stays usable
                    // through all of day D and is marked expired from the next midnight. Expiry
                    // changes only the background and the tag, not setEnabled, so the tag check in
                    // the click handler is what blocks redemption.
                    if ((c1.getTimeInMillis() / 1000) > (c2.getTimeInMillis() / 1000)) {
                        enter.setBackgroundResource(R.drawable.ic_exchange_out_date);
                        enter.setTag("0");
                    }
                }
                enter.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tag was stored as a string in convert and is parsed back here. Only
                        // the value set for status "0" on a row that has not expired leads to
                        // exchange.
                        if (Integer.valueOf((String) v.getTag()) != 0) {
                            exchange(item);
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Three outcomes. With no virtual phone, a dialog can send the user to get one. With a phone
     * whose isValid is 0, a dialog points to a verification page. Otherwise the redemption request
     * is posted.
     */
    void exchange(Invitation item) {
        VirtualPhone vp = HandleBaseData.getVirtualPhone(this);
        if (vp == null) {
            // The second button's handler opens ApplyOrBindingNumberActivity and finishes this
            // screen. The first button's handler does nothing.
            new CustomizeDialog(this).configAlertDialog(false, null, "您还没有小号，无法使用", "我再想想", "现在获取", new CustomizeDialog.OnPositiveClickListener() {

                @Override
                public void onclick(View v) {

                }
            }, new CustomizeDialog.OnNegativeClickListener() {

                @Override
                public void onclick(View v) {
                    startActivity(new Intent().setClass(ExchangeRecordsActivity.this, ApplyOrBindingNumberActivity.class));
                    finish();
                }
            }, null).show();
        } else {
            if (vp.getIsValid() == 0) {
                new CustomizeDialog(this).configAlertDialog(false, null, "实名认证之后方可使用", "如何实名？", "知道了", new CustomizeDialog.OnPositiveClickListener() {

                    @Override
                    public void onclick(View v) {
                        // Opens the verification page through WebActivity. The other button's
                        // handler is empty.
                        WebActivity.showWeb(ExchangeRecordsActivity.this, "http://www.vendor.example:8080/vpn/15secondRealNameAuth/index.html", "15秒教你实名认证");
                    }
                }, new CustomizeDialog.OnNegativeClickListener() {

                    @Override
                    public void onclick(View v) {

                    }
                }, null).show();
            } else {
                // The request names the user, the virtual phone and the invitation id, and is
                // posted with the user key. On success the whole list is reloaded, so the redeemed
                // row takes its new status from the server's reply.
                Map<String, Object> params = new HashMap<>();
                params.put("userNo", HandleBaseData.getUserNumber());
                params.put("virtualPhone", HandleBaseData.getVirtualPhone());
                params.put("invitationId", item.getId());
                new ExchangeMyInvitation(new AsyncCallBack<String>() {

                    @Override
                    public void callback(State state, String message) {
                        if (state == State.SUCCESS) {
                            loadData();
                        } else {
                            CustomizeToast.show(ExchangeRecordsActivity.this, state.getMsg(), Toast.LENGTH_LONG);
                        }
                    }
                }, this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
            }
        }
    }

    void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange_records_btn_back:
                finish();
                break;
        }
    }

    /**
     * Shows the empty-state text and hides the list before the request starts. The list becomes
     * visible only when a successful reply carries at least one invitation.
     */
    void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("userNo", HandleBaseData.getUserNumber());
        params.put("virtualPhone", HandleBaseData.getVirtualPhone());
        noData.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        new QueryInvitationList(new AsyncCallBack<List<Invitation>>() {

            @Override
            public void callback(State state, List<Invitation> invitations) {
                if (state == State.SUCCESS) {
                    // Clears the list only on success. On an empty result, notifyDataSetChanged is
                    // not called, but the list view stays hidden, so old rows never show. On
                    // failure the list is left as it was and the state's message replaces the
                    // empty-state text.
                    list.clear();
                    if (invitations != null && invitations.size() > 0) {
                        list.addAll(invitations);
                        noData.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        noData.setText("快去邀请好友，分享获得奖励喽");
                    }
                } else {
                    noData.setText(state.getMsg());
                }
            }
        }, this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
