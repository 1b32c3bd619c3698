/*
 * Shows the signed-in user's latest message per contact as a list, and routes every action through
 * checks on login, the virtual number and its validity. When the activity is created, the fragment
 * registers a broadcast receiver and builds the adapter over the shared messages list, plus the
 * message service and the popup. Each onResume, and each matching broadcast, reruns the refresh
 * methods: virtual-number header, message list, network banner and the unread-dot for SP messages.
 * Taps and long presses then lead to login, number claiming, authentication, top-up, message
 * detail or the per-contact popup menu.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.MessageAdapter;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.dialog.SelectPopWindow;
import com.talrovik.fiveonenumber.sc.model.MessageLast;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.service.ICommonCallback;
import com.talrovik.fiveonenumber.sc.service.InvokeCall;
import com.talrovik.fiveonenumber.sc.service.MessageService;
import com.talrovik.fiveonenumber.sc.service.PushMessageService;
import com.talrovik.fiveonenumber.sc.util.ConfigUtil;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.view.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class Message extends BaseFragment {

    /**
     * Doubles as the status line: login prompt, claim-number prompt, authentication prompts,
     * loading text or empty-list text, depending on which refresh method last set it. Tapping it
     * goes through onClick's checks.
     */
    @ViewAnnotation(id = R.id.msg_tv_nodata, onClick = "onClick")
    TextView noData;

    @ViewAnnotation(id = R.id.msg_tv_virtual_phone, onClick = "enterPersonal")
    TextView tvVirtualPhone;

    @ViewAnnotation(id = R.id.msg_tv_disable)
    TextView tvDisable;

    @ViewAnnotation(id = R.id.msg_btn_add_msg, onClick = "gotoMessageDetail")
    Button btnAddMsg;

    /**
     * Banner shown only while ConfigUtil reports no network; tapping it opens the system settings
     * screen.
     */
    @ViewAnnotation(id = R.id.msg_rl_guide_network,onClick = "onClick")
    RelativeLayout rlGuidNetwork;

    /**
     * The onItemClick and onItemLongClick strings match lvItemClick and lvItemLongClick below,
     * which nothing else in this class calls, so renaming those methods must be mirrored here.
     */
    @ViewAnnotation(id = R.id.msg_lv_records, onItemClick = "lvItemClick",
            onItemLongClick = "lvItemLongClick")
    ListView lvRecords;

    @ViewAnnotation(id = R.id.msg_rl_new_sp, onClick = "onClick")
    RelativeLayout rlNewSP;

    /**
     * Unread marker for the SP message entry; updateSPLayout shows it while the unread count is
     * above zero.
     */
    @ViewAnnotation(id = R.id.msg_iv_point)
    ImageView ivPoint;

    /**
     * Created in onActivityCreated over the same messages list object, so loadData can refresh it
     * by mutating that list and notifying.
     */
    MessageAdapter adapter;

    /**
     * One popup reused for every long press; showFuncOption replaces its content view each time.
     */
    SelectPopWindow mSelectPopWindow;

    /**
     * Handles the four actions registered in onActivityCreated; each action reruns exactly one
     * refresh method.
     */
    BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                checkNetworkState();
            } else if (intent.getAction().equals("upate_msg_data")) {
                queryAllMessageLast();
            } else if (intent.getAction().equals("com.talrovik.fiveonenumber.sc.update_virtual_state")) {
                updateVirtualPhoneState();
            } else if (intent.getAction().equals("com.talrovik.fiveonenumber.sc.update_sp_message")) {
                updateSPLayout();
            }
        }
    };

    /**
     * Null until onActivityCreated, so the list query and delete paths depend on that callback
     * having run.
     */
    MessageService service;
    
    /**
     * Backs the adapter, and list click positions index straight into it, so it must always hold
     * what the list is showing.
     */
    List<MessageLast> messages = new ArrayList<MessageLast>();

    /**
     * Casts the host activity to MainFramwork and sets its current item to 3; any other host
     * activity would throw ClassCastException.
     */
    void enterPersonal(View v) {
       ((MainFramwork)getActivity()).setCurrentItem(3);
    }

    /**
     * For the status text the checks run in order: no user key opens login, no virtual number
     * offers to claim one, and getCnet 0 with getIsValid 0 opens online authentication. Any other
     * state does nothing.
     */
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_tv_nodata:
                if (StringUtil.isEmpty(HandleBaseData.getUserKey())) {
                    enterLogin();
                } else if (StringUtil.isEmpty(HandleBaseData.getVirtualPhone())) {
                    enterApplyOrBindNumber();
                } else if(HandleBaseData.getCnet() == 0 &&
                		HandleBaseData.getVirtualPhone(getActivity()).getIsValid() == 0){
                	startActivity(new Intent().setClass(getActivity(), OnlineAuthentication.class));
                }
                break;
            case R.id.msg_rl_guide_network:
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            case R.id.msg_rl_new_sp: {
                Intent intent = new Intent(getActivity(), SPMessageActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Called on creation and on each connectivity broadcast; the null check skips the work if the
     * banner view is not set.
     */
    private void checkNetworkState() {
        if (rlGuidNetwork != null) {
            if (ConfigUtil.isNetworkAvailable(getActivity())) {
                rlGuidNetwork.setVisibility(View.GONE);
            } else {
                rlGuidNetwork.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a fresh PushMessageService on each call just to read the unread count.
     */
    void updateSPLayout() {
        if(new PushMessageService(getActivity()).getSPUnReadCount() > 0)
            ivPoint.setVisibility(View.VISIBLE);
        else
            ivPoint.setVisibility(View.GONE);
    }

    /**
     * Opens the conversation for the tapped row, passing the contact's name and address under
     * contactName and contactNumber.
     */
    public void lvItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(),
                MessageDetailActivity.class);
        intent.putExtra("contactName", messages.get(position).getName());
        intent.putExtra("contactNumber", messages.get(position).getAddress());
        getActivity().startActivity(intent);
    }

    /**
     * Returning true marks the long press as consumed, so Android does not also deliver a normal
     * item click for the same touch.
     */
    public boolean lvItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showFuncOption(messages.get(position));
        return true;
    }

    /**
     * Checks run in order and each failure returns early. No user key opens login and no virtual
     * number opens the claim dialog. With getCnet 1 and status 0 a top-up dialog appears; with any
     * other getCnet and getIsValid 0 authentication opens. Otherwise a blank MessageDetailActivity
     * opens with no contact extras.
     */
    public void gotoMessageDetail(View v) {
        if (StringUtil.isEmpty(HandleBaseData.getUserKey())) {
            enterLogin();
            return;
        } else if (StringUtil.isEmpty(HandleBaseData.getVirtualPhone())) {
            enterApplyOrBindNumber();
            return;
        }else if(HandleBaseData.getCnet() == 1){
            if(HandleBaseData.getVirtualPhone(getActivity()).getStatus() == 0) {
                // Only the negative-click listener acts: it opens the top-up page in WebActivity
                // with the virtual number appended to the query; the positive listener is empty.
                new CustomizeDialog(getActivity()).configAlertDialog(false, "提示", "您的小号" + HandleBaseData.getVirtualPhone() + "尚未进行充值，请充值后再使用。", "以后再说", "立即充值", new CustomizeDialog.OnPositiveClickListener() {
                    @Override
                    public void onclick(View v) {

                    }
                }, new CustomizeDialog.OnNegativeClickListener() {
                    @Override
                    public void onclick(View v) {
                        String url = "https://wapsc.189.cn/pay?accNbr=" + HandleBaseData.getVirtualPhone();
                        WebActivity.showWeb(getActivity(), url, "充值");
                    }
                }, null).show();
                return;
            }
        } else if(HandleBaseData.getVirtualPhone(getActivity()).getIsValid() == 0){
            enterValidatePage();
            return;
        }
        Intent intent = new Intent(getActivity(),
                MessageDetailActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * 消息长按菜单功能
     */
    void showFuncOption(final MessageLast msg) {
        // One listener serves all four popup rows; it dismisses the popup before acting, so the
        // delete confirmation appears after the menu is gone.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectPopWindow.dismiss();
                switch (v.getId()) {
                    case R.id.msg_func_ll_function_call://拨打电话
                        InvokeCall.getInstance().callPhone(msg.getAddress());
                        break;
                    case R.id.msg_func_ll_function_copy_number://复制号码
                        // Puts the contact's address on the system clipboard as plain text with no
                        // label.
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context
                                .CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText(null, msg.getAddress()));
                        CustomizeToast.show(getActivity(), "复制成功", Toast.LENGTH_LONG);
                        break;
                    case R.id.msg_func_ll_function_addto_blacklist://加入黑名单
                        Intent addBkack = new Intent(getActivity(), AddContactToBlacklistActivity.class);
                        addBkack.putExtra("contactName", msg.getName());
                        addBkack.putExtra("contactNumber", msg.getAddress());
                        getActivity().startActivity(addBkack);
                        break;
                    case R.id.msg_func_ll_function_delete_call_records://删除短信记录
                        // On confirmation, deletes every stored message for the address. On
                        // success it broadcasts upate_msg_data so this fragment's own receiver
                        // reloads the list; on failure it shows the state's message.
                        new CustomizeDialog(getActivity()).configAlertDialog(false, null, "将清空此号码所有短信记录！", new CustomizeDialog.OnPositiveClickListener() {
                            @Override
                            public void onclick(View v) {
                                // Strips every non-digit before deleting, for example "+1 (555)
                                // 010-9999" becomes "15550109999", so the stored key must be
                                // digits only.
                                service.deleteAllByAddress(msg.getAddress().replaceAll("[\\D]",""), new ICommonCallback<Boolean>() {
                                    @Override
                                    public void callback(State mstate, Boolean msg) {
                                        if (mstate == State.SUCCESS) {
                                           getActivity().sendBroadcast(new Intent("upate_msg_data"));
                                        } else {
                                           CustomizeToast.show(getActivity(),mstate.getMsg(),Toast.LENGTH_LONG);
                                        }
                                    }
                                });
                            }
                        }, null).show();
                        break;
                }
            }
        };

        // Inflated without a parent. The title row shows the contact name, or the address when the
        // name is empty.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_msg_function, null);
        rootView.findViewById(R.id.msg_func_ll_function_call).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.msg_func_ll_function_addto_blacklist).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.msg_func_ll_function_copy_number).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.msg_func_ll_function_delete_call_records).setOnClickListener(onClickListener);

        ((TextView) rootView.findViewById(R.id.msg_func_tv_function_name)).setText(StringUtil.isEmpty(msg.getName())?msg.getAddress():msg.getName());

        mSelectPopWindow.setContentView(rootView);
        // Anchored to the fragment's root view at the bottom edge with no offset.
        mSelectPopWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }
    //如果用户未登录，则跳转到登录界面
    void enterLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    //若用户没进行在线认证，则跳转到在线认证界面进行
    void enterValidatePage(){
        Intent intent = new Intent(getActivity(), OnlineAuthentication.class);
        startActivity(intent);
    }

    //若用户没有领用号码，则跳转到领用号码界面进行领号操作
    private void enterApplyOrBindNumber() {
        // Confirm opens ApplyOrBindingNumberActivity; cancel only closes the dialog.
        new CustomizeDialog(getActivity()).configAlertDialog(false,null, "您还没有小号，马上领取？", new CustomizeDialog.OnPositiveClickListener() {//确定后跳转到领号界面
            @Override
            public void onclick(View v) {
                Intent intent = new Intent(getActivity(), ApplyOrBindingNumberActivity.class);
                startActivity(intent);
            }
        }, new CustomizeDialog.OnNegativeClickListener() {//设置取消事件无跳转
            @Override
            public void onclick(View v) {
            }
        }).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.view_message, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Creates everything the receiver and onResume rely on: the receiver is registered before
        // the adapter, service and popup exist, so a broadcast delivered in between would reach
        // unready fields.
        super.onActivityCreated(savedInstanceState);
        checkNetworkState();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talrovik.fiveonenumber.sc.update_virtual_state");
        filter.addAction("upate_msg_data");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.talrovik.fiveonenumber.sc.update_sp_message");
        // Registered on the activity, not the fragment, and paired with the unregister in
        // onDestroy.
        getActivity().registerReceiver(mMsgReceiver, filter);
        adapter = new MessageAdapter(getActivity(), messages, R.layout.adapter_msg_item);
        lvRecords.setAdapter(adapter);
        service = new MessageService(getActivity());
        mSelectPopWindow = new SelectPopWindow(getActivity());
    }

    @Override
    public void onResume() {
        // Order matters: updateVirtualPhoneState sets noData's text and visibility first, and
        // queryAllMessageLast then checks that visibility to decide whether to show the loading
        // text.
        super.onResume();
        this.updateVirtualPhoneState();
        this.queryAllMessageLast();
        updateSPLayout();
    }

    void queryAllMessageLast() {
        // Queries only when a user key and a virtual number exist and getIsValid is 1. Otherwise
        // only the list is hidden, and noData keeps whatever updateVirtualPhoneState set.
        if (!StringUtil.isEmpty(HandleBaseData.getUserKey())
                && StringUtil
                .isEmpty(HandleBaseData.getVirtualPhone()) == false && HandleBaseData.getVirtualPhone(getActivity()).getIsValid() == 1) {
                if(noData.getVisibility() == View.VISIBLE)//提示文本可见时，改为显示正在读取
                    noData.setText("正在读取短信记录数据...");
                service.queryAllRecordsLast(true,new ICommonCallback<List<MessageLast>>() {
                    @Override
                    public void callback(State mstate, List<MessageLast> msg) {
                        // Success hides the status text and shows the list; any other state shows
                        // the empty-list text and hides the list.
                        if(mstate == State.SUCCESS) {
                            noData.setVisibility(View.GONE);
                            lvRecords.setVisibility(View.VISIBLE);
                            loadData(msg);
                        }else{
                            noData.setVisibility(View.VISIBLE);
                            noData.setText("暂无消息记录");
                            lvRecords.setVisibility(View.GONE);
                        }
                    }
                });
        } else {
            lvRecords.setVisibility(View.GONE);
        }
    }

    /**
     * Clears and refills the existing list in place because the adapter holds this same object;
     * assigning a new list would leave the adapter showing stale rows.
     */
    void loadData(List<MessageLast> msg) {
        messages.clear();
        messages.addAll(msg);
        adapter.notifyDataSetChanged();
    }

    void updateVirtualPhoneState() {
        // Resets the header colour and disables tvDisable on every call, so each branch below
        // starts from the same state.
        tvVirtualPhone.setTextColor(Color.WHITE);
        tvDisable.setEnabled(false);
        if (StringUtil.isEmpty(HandleBaseData.getUserKey())) {
            tvVirtualPhone.setText("51小号");
            noData.setVisibility(View.VISIBLE);
            noData.setText("您还未登录，点击登录");
        } else {
            VirtualPhone vphone = HandleBaseData.getVirtualPhone(getActivity());
            // A null virtual phone falls through to the claim-number prompt at the end.
            if (tvVirtualPhone != null && vphone != null) {
                // With getCnet 1 only the text changes; noData's visibility is left as it was.
                if(HandleBaseData.getCnet() == 1){
                    noData.setText("暂无消息记录");
                }else {
                    if (vphone.getIsValid() == 0) {
                        noData.setVisibility(View.VISIBLE);
                        noData.setText("您还未进行身份认证，无法使用51小号相关功能;请点击此处进行身份认证。");
                    } else if (vphone.getIsValid() == 2) {
                        noData.setVisibility(View.VISIBLE);
                        noData.setText("身份认证需要2-8个工作日，请耐心等待");
                    }
                }
                tvVirtualPhone.setText(StringUtil.genericPhone(vphone
                        .getVirtualPhone()));
                // A positive power flag dims the number to alpha 40 of 255 (about 16% opaque
                // white) and enables tvDisable. Zero or below keeps it fully opaque and tvDisable
                // disabled.
                if (vphone.getPowerFlag() > 0) {
                    tvVirtualPhone.setTextColor(Color.argb(40, 255, 255, 255));
                    tvDisable.setEnabled(true);
                } else {
                    tvVirtualPhone.setTextColor(Color.argb(255, 255, 255, 255));
                    tvDisable.setEnabled(false);
                }
            } else {
                tvVirtualPhone.setText("51小号");
                noData.setText("您还未领用小号，点击领用");
                noData.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the activity-level registration from onActivityCreated so the receiver does not
        // outlive the fragment.
        getActivity().unregisterReceiver(mMsgReceiver);
    }
}
