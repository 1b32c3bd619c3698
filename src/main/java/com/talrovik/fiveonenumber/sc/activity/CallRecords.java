/*
 * Shows the most recent call record for each number, a T9 contact search driven from outside this
 * fragment, and a status banner for the user's virtual number. onActivityCreated publishes the
 * fragment to the static T9Notify entry point, registers a receiver for three broadcast actions,
 * binds the records adapter and wires touch listeners that hide the keyboard. Each onResume
 * refreshes the banner and reloads records asynchronously into mLasts, the list the adapter was
 * built on. updateVirtualPhoneState then decides which of the records list, the no-data prompt,
 * the T9 layout and the notice icons are visible. onDestroy undoes the receiver registration and
 * the static publication.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.RecordsLastAdapter;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.dialog.SelectPopWindow;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.model.RecordsLast;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.service.CallrecordsService;
import com.talrovik.fiveonenumber.sc.service.ContactGenerator;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.service.ICommonCallback;
import com.talrovik.fiveonenumber.sc.service.InvokeCall;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.tnine.ContactInfo;
import com.talrovik.fiveonenumber.tnine.T9ContactService;
import com.talrovik.fiveonenumber.tnine.TNineListView;

import java.util.ArrayList;
import java.util.List;

public class CallRecords extends BaseFragment {

	/**
	 * Long-press menu popup, reused for every item; it stays null until onActivityCreated, and
	 * showFuncOption dereferences it.
	 */
	SelectPopWindow mSelectPopWindow;
	// 包含整个布局
	@ViewAnnotation(id = R.id.records_rl_contentLayout)
	RelativeLayout rlContentLayout;

	// 当前类的实例对象
	private static CallRecords INSTANCE;

	/**
	 * Each ViewAnnotation names its click handler as a string, so a handler method and the
	 * annotations naming it must be renamed together.
	 */
	@ViewAnnotation(id = R.id.records_iv_notice, onClick = "onClick")
	ImageView mivNotice;
	// 去激活按钮
	@ViewAnnotation(id = R.id.records_help_btn_unbounding, onClick = "onClick")
	Button btnUnbounding;

	// 帮助布局
	@ViewAnnotation(id = R.id.records_help_ll_layout)
	LinearLayout llHelpLayout;

	// 激活按钮
	@ViewAnnotation(id = R.id.records_help_btn_active, onClick = "onClick")
	Button btnAction;
	// T9 notice
	@ViewAnnotation(id = R.id.records_iv_t9_notice)
	ImageView ivT9Notice;
	/**
	 * The three menu rows (send message, add contact, add to existing contact) all act on the
	 * typed T9 number held in the number field, not on a list item.
	 */
	@ViewAnnotation(id = R.id.records_ll_contact_add_exist, onClick = "menuOnClick")
	LinearLayout llContactAddExist;
	@ViewAnnotation(id = R.id.records_ll_contact_add, onClick = "menuOnClick")
	LinearLayout llContactAdd;

	// 对应的跳转到对应的Activity
	void menuOnClick(View view) {
		// number is whatever T9Notify last stored, so every branch here works on the digits
		// currently typed.
		switch (view.getId()) {
		case R.id.records_ll_send_msg:
			Intent mIntent = new Intent(getActivity(), MessageDetailActivity.class);
			// The contact name is added only when the typed number matches a saved contact;
			// otherwise the message screen gets just the number.
			PhoneContact mContact = HandleBaseData.getContactByNumber(getActivity(), number);
			if(mContact != null){
				mIntent.putExtra("contactName",mContact.getDesplayName());
			}
			mIntent.putExtra("contactNumber",number);
			getActivity().startActivity(mIntent);
			break;
		// Prefills a new contact with the single typed number and opens the add/edit screen for
		// result with request code 1.
		case R.id.records_ll_contact_add:
			PhoneContact contact = new PhoneContact();
			List<String> mStrings = new ArrayList<String>();
			mStrings.add(number);
			contact.setNumbersList(mStrings);
			Intent intent = new Intent(getActivity(),
			ContactAddOrEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("serializable_PHONE_CONTACT",
			contact);
			bundle.putBoolean("contact_type", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		// Leaves the number in shared preferences under a fixed key and switches the main activity
		// to its item 2.
		case R.id.records_ll_contact_add_exist:
			SharedPref sharedPref = new SharedPref(getActivity());
			sharedPref.setValue("contact_update_exist_number", number);
			((MainFramwork) getActivity()).setCurrentItem(2);
			break;
			
		}
	}

	// T9搜索的当前的字符，用于传递到详情页面
	private String number;
	@ViewAnnotation(id = R.id.record_rl_t9_layout)
	RelativeLayout rlT9Layout;
	@ViewAnnotation(id = R.id.record_tl_contact)
	TNineListView t9ListView;
	// 发送消息，添加至联系人，添加至已存在联系人
	@ViewAnnotation(id = R.id.records_ll_send_msg, onClick = "menuOnClick")
	LinearLayout llSendMsg;

	@ViewAnnotation(id = R.id.record_ll_t9_contact_menu)
	LinearLayout llT9ContactMenu;

	// 外部T9通知
	public static void T9Notify(String content) {
		// Calls that arrive before onActivityCreated or after onDestroy find INSTANCE null and are
		// dropped. Empty input hides the T9 layout and rebuilds the banner; input such as "13"
		// shows the T9 layout, hides the no-data prompt and T9 notice, and filters the T9 list by
		// "13".
		if (INSTANCE != null) {
			INSTANCE.number = content;
			// 判断输入的内容是否为空，如果为空，则隐藏T9列表
			if (StringUtil.isEmpty(INSTANCE.number)) {
				// 隐藏T9列表
				INSTANCE.rlT9Layout.setVisibility(View.GONE);
				// 刷新小号状态视图
				INSTANCE.updateVirtualPhoneState();
			} else {
				INSTANCE.rlT9Layout.setVisibility(View.VISIBLE);
				INSTANCE.tvNoData.setVisibility(View.GONE);
				INSTANCE.ivT9Notice.setVisibility(View.GONE);
				INSTANCE.t9ListView.filter(content);
			}
		}
	}

	// 虚拟手机号文本提示信息
	@ViewAnnotation(id = R.id.records_nv_virtual_phone, onClick = "enterPersonal")
	TextView tvVirtualPhone;
	// 禁用虚拟号码
	@ViewAnnotation(id = R.id.records_tv_disable, onClick = "onClick")
	TextView tvDisble;

	/**
	 * Switches the main activity to its item 3 when the virtual-number banner is tapped.
	 */
	void enterPersonal(View view) {

		((MainFramwork) getActivity()).setCurrentItem(3);
	}

	/**
	 * The no-data text is also a clickable prompt; its click leads to login, number application or
	 * authentication, depending on account state.
	 */
	@ViewAnnotation(id = R.id.records_tv_nodata, onClick = "onClick")
	TextView tvNoData;

	void onClick(View view) {
		switch (view.getId()) {
		case R.id.records_iv_notice:
			// Toggles the help layout; hideKeyboard also hides it on touches and when a scroll
			// settles.
			if (llHelpLayout.getVisibility() == View.VISIBLE) {
				llHelpLayout.setVisibility(View.GONE);
			} else {
				llHelpLayout.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.records_tv_nodata:
			// Checks run in order: no user key opens login, no virtual number offers the apply
			// dialog, otherwise the authentication screen opens only when getCnet() is 0 and the
			// number's isValid is 0; any other state does nothing.
			if (StringUtil.isEmpty(HandleBaseData.getUserKey())) {
				enterLogin();
			} else if (StringUtil.isEmpty(HandleBaseData.getVirtualPhone())) {
				enterApplyOrBindNumber();
			} else {
				// 如果是未认证的赶往认证界面
				if(HandleBaseData.getCnet() == 0 && HandleBaseData.getVirtualPhone(getActivity()).getIsValid() == 0){
					startActivity(new Intent()
					.setClass(getActivity(), OnlineAuthentication.class));
				}
			}
			break;
		case R.id.records_help_btn_active:
			llHelpLayout.setVisibility(View.GONE);
			// The extra flag tells the activation screen it was opened from this page.
			startActivity(new Intent()
					.setClass(getActivity(), ActivePhoneNumber.class)
					.putExtra("callrecord_to_active", true));
			break;
		case R.id.records_help_btn_unbounding:
			startActivity(new Intent(getActivity(), UnboundActivity.class));
			llHelpLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * A new popup layout is inflated on each call, and all six rows share one listener that
	 * dispatches on the tapped view's id. Without a name the send-card row reads as save contact;
	 * the title shows the processed name, or the raw number when the name is empty.
	 */
	void showFuncOption(final String name, final String number) {

		View.OnClickListener onAddClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the action runs, so it is gone before any new
				// screen or dialog appears.
				mSelectPopWindow.dismiss();
				executeAction(name, number, v.getId());
			}
		};
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.popwindow_select_item, null);
		layout.findViewById(R.id.contacts_ll_function_send_message)
				.setOnClickListener(onAddClickListener);
		layout.findViewById(R.id.contacts_ll_function_call).setOnClickListener(
				onAddClickListener);
		layout.findViewById(R.id.contacts_ll_function_send_card)
				.setOnClickListener(onAddClickListener);
		TextView send_card = (TextView) layout
				.findViewById(R.id.contacts_tv_send_card_content);
		if (StringUtil.isEmpty(name)) {
			send_card.setText("保存联系人");
		} else {
			send_card.setText("发送名片");
		}
		layout.findViewById(R.id.contacts_ll_function_copy_number)
				.setOnClickListener(onAddClickListener);
		layout.findViewById(R.id.contacts_ll_function_addto_blacklist)
				.setOnClickListener(onAddClickListener);
		layout.findViewById(R.id.contacts_ll_function_delete_call_records)
				.setOnClickListener(onAddClickListener);
		TextView tv_function_name = (TextView) layout
				.findViewById(R.id.contacts_tv_function_name);
		tv_function_name
				.setText(!StringUtil.isEmpty(name) ? StringUtil
						.dealName(name) : number);
		mSelectPopWindow.setContentView(layout);
		mSelectPopWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
	}

	void executeAction(String name, String number, int whichId) {
		switch (whichId) {
		case R.id.contacts_ll_function_send_message:
			Intent intent = new Intent(getActivity(),
					MessageDetailActivity.class);
			intent.putExtra("contactName", name);
			intent.putExtra("contactNumber", number);
			getActivity().startActivity(intent);
			break;
		case R.id.contacts_ll_function_call:
			InvokeCall.getInstance().callPhone(number);
			break;
		// Without a name the number is offered as a new contact; with one, the message screen
		// opens prefilled with "(" + processed name + ")" followed by the number, e.g. name "Li"
		// and number "138" give "(Li)138" before concat.
		case R.id.contacts_ll_function_send_card:
			if (StringUtil.isEmpty(name)) {
				Intent i = new Intent(getActivity(),
						ContactAddOrEditActivity.class);
				PhoneContact pc = new PhoneContact();
				List<String> list = new ArrayList<String>();
				list.add(number);
				pc.setNumbersList(list);
				i.putExtra("serializable_PHONE_CONTACT", pc);
				getActivity().startActivity(i);
			} else {
				Intent i = new Intent(getActivity(), MessageDetailActivity.class);
				i.putExtra("msgContent",
						StringUtil.concat("(" + StringUtil.dealName(name) + ")"
								+ number));
				getActivity().startActivity(i);
			}
			break;
		case R.id.contacts_ll_function_copy_number:
			// 复制到剪切版中，方便其他的操作
			ClipboardManager cm = (ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip has a null label; only the number text is copied.
			ClipData clip = ClipData.newPlainText(null, number);
			cm.setPrimaryClip(clip);
			CustomizeToast.show(getActivity(), "复制成功", 1);
			break;
		case R.id.contacts_ll_function_addto_blacklist:
			Intent addBlack = new Intent(getActivity(),
					AddContactToBlacklistActivity.class);
			addBlack.putExtra("contactName", name);
			addBlack.putExtra("contactNumber", number);
			getActivity().startActivity(addBlack);

			break;
		// Asks for confirmation first; on confirm, dashes are stripped, e.g. "138-0000" becomes
		// "1380000", and the service created by the latest getLastRecords deletes that number's
		// records.
		case R.id.contacts_ll_function_delete_call_records:
			// 删除通话记录
			new CustomizeDialog(getActivity()).configAlertDialog(false, null,
					"您确定要删除通话记录吗？",
					new CustomizeDialog.OnPositiveClickListener() {

						@Override
						public void onclick(View v) {
							service.deleteAllByNumber(number.replaceAll("[\\-]", ""),
									false, new ICommonCallback<Boolean>() {

										@Override
										public void callback(State mstate,
												Boolean msg) {
											switch (mstate) {
											// On success the list reloads from the service; any
											// other state shows the state's message as a toast.
											case SUCCESS:
												// 重新加载当前的列表
												getLastRecords();
												break;
											default:
												CustomizeToast.show(getActivity(), mstate.getMsg(), 1);
												break;
											}
										}
									});
						}
					}, new CustomizeDialog.OnNegativeClickListener() {

						@Override
						public void onclick(View v) {
						}
					}).show();
			break;

		}

	}

	/**
	 * position indexes mLasts directly, the same list the adapter was built on; the stored number
	 * is processed by dealNumber before checkAndCall.
	 */
	public void lvOnItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((MainFramwork) getActivity()).checkAndCall(StringUtil
				.dealNumber(mLasts.get(position).getNumber()));
	}

	/**
	 * Returning true consumes the long press, so the item's click call is not fired as well.
	 */
	public boolean lvItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 隐藏虚拟键盘
		((MainFramwork) getActivity()).hideKeyboard(view);

		String name = mLasts.get(position).getName();
		String number = mLasts.get(position).getNumber();

		// The name is already processed here, and showFuncOption applies dealName again for its
		// title.
		showFuncOption(StringUtil.dealName(name), number);
		return true;
	}

	@ViewAnnotation(id = R.id.records_lv_records, onItemClick = "lvOnItemClick", onItemLongClick = "lvItemLongClick")
	ListView lvRecordsListView;
	RecordsLastAdapter mCallRecordsAdapter;
	/**
	 * Owned by this fragment and shared with the adapter; getLastRecords refills it in place with
	 * clear and addAll, then notifies the adapter.
	 */
	List<RecordsLast> mLasts = new ArrayList<RecordsLast>();

	/**
	 * Set only by getLastRecords; the delete action in executeAction reuses it.
	 */
	CallrecordsService service;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.view_call_records,
				container, false);
	}

	/**
	 * New call logs reload the records, virtual-state updates rebuild the banner, and a finished
	 * T9 contact query rebuilds the T9 adapter.
	 */
	BroadcastReceiver mRecordsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("has_new_call_log")) {
				getLastRecords();
			} else if (intent.getAction().equals(
					"com.talrovik.fiveonenumber.sc.update_virtual_state")) {
				updateVirtualPhoneState();
			} else if (intent.getAction().equals(
					T9ContactService.ACTION_QUERY_COMPLETE)) {
				t9ListView.initAdapter();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Publishes this fragment to the static T9Notify entry point. Until this runs, T9Notify
		// calls are dropped. onDestroy clears the reference again.
		INSTANCE = this;
		// These three actions match the branches in mRecordsReceiver; the registration is undone
		// in onDestroy, so the two must stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talrovik.fiveonenumber.sc.update_virtual_state");
		filter.addAction("has_new_call_log");
		filter.addAction(T9ContactService.ACTION_QUERY_COMPLETE);
		getActivity().registerReceiver(mRecordsReceiver, filter);
		// 点击外部区域隐藏键盘
		getView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
		lvRecordsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Only when a scroll settles is the keyboard and help layout hidden; fling and
				// touch-scroll states do nothing.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 隐藏键盘及帮助布局
					hideKeyboard();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		rlContentLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
		tvNoData.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
		t9ListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
		// Binds the adapter before the first load, which onResume starts after this method.
		initAdapter();
		mSelectPopWindow = new SelectPopWindow(getActivity());
		// T9 results arrive through this callback: itemNext opens contact details, item places a
		// call, and state switches between the T9 list and the T9 contact menu.
		t9ListView.registerCallback(new TNineListView.CallBack() {

			@Override
			public void itemNext(ContactInfo info) {
				// 进入联系人详情

				ContactGenerator cg = new ContactGenerator(getActivity());
				// The contact is looked up by name, and the details screen opens only when a
				// contact is found.
				PhoneContact contact = cg.getContact(info.getName());
				if (contact != null) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ContactDetailsActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("serializable_PHONE_CONTACT", contact);
					intent.putExtras(b);
					startActivityForResult(intent, 1);
				}
			}

			@Override
			public void item(ContactInfo info) {
				// 直接拨打电话
				
				LogUtil.debug(CallRecords.class, "item:" + new Gson().toJson(info));
				 
				((MainFramwork) getActivity()).checkAndCall(StringUtil
				 .dealNumber(info.getNumber()));
			}

			@Override
			public void state(boolean tag) {
				// 显示状态
				LogUtil.debug(CallRecords.class, "state:" + tag);
				// true shows the T9 list and hides the records list, no-data prompt, T9 notice and
				// contact menu; false shows the contact menu and hides both lists.
				if (tag) {
					// 隐藏通讯记录、T9联系人菜单
					ivT9Notice.setVisibility(View.GONE);
					lvRecordsListView.setVisibility(View.GONE);
					tvNoData.setVisibility(View.GONE);
					t9ListView.setVisibility(View.VISIBLE);
					llT9ContactMenu.setVisibility(View.GONE);
				} else {
					// 显示T9联系人菜单
					llT9ContactMenu.setVisibility(View.VISIBLE);
					t9ListView.setVisibility(View.GONE);
					lvRecordsListView.setVisibility(View.GONE);
				}
			}
		});
		// Builds the T9 adapter now; a later query-complete broadcast rebuilds it.
		t9ListView.initAdapter();

	}

	/**
	 * Hides the help layout as well as the keyboard, so any touch or settled scroll closes the
	 * help.
	 */
	void hideKeyboard() {
		((MainFramwork) getActivity()).hideKeyboard(null);
		llHelpLayout.setVisibility(View.GONE);
	}

	void getLastRecords() {
		// Without a user key, a virtual number, or isValid equal to 1, no query runs: the list is
		// hidden and mLasts is left as it is.
		if (StringUtil.isEmpty(HandleBaseData.getUserKey())
				|| StringUtil.isEmpty(HandleBaseData.getVirtualPhone())
				|| HandleBaseData.getVirtualPhone(getActivity()).getIsValid() != 1) {
			lvRecordsListView.setVisibility(View.GONE);
			return;
		}
		tvNoData.setVisibility(View.VISIBLE);
		if (tvNoData.getVisibility() == View.VISIBLE) {
			tvNoData.setText("正在读取通话记录数据...");
		}
		// A new service is made on each load and kept in the field for the delete action.
		service = new CallrecordsService(getActivity());
		service.queryLastAllRecords(true, new ICommonCallback<List<RecordsLast>>() {

			@Override
			public void callback(State mstate, List<RecordsLast> msg) {
				// SUCCESS replaces the list contents and notifies the adapter; FAILURE empties
				// mLasts; other states leave it unchanged.
				switch (mstate) {
				case SUCCESS:
					LogUtil.debug(getClass(),
									"getLastRecords : " + new Gson().toJson(msg));
					mLasts.clear();
					mLasts.addAll(msg);
					mCallRecordsAdapter.notifyDataSetChanged();
					break;
				case FAILURE:
					mLasts.clear();
					break;

				default:
					break;
				}

				// Runs for every state, and is what hides the loading text again and decides
				// whether the list is shown.
				updateVirtualPhoneState();
			}
		});
	}

	void initAdapter() {
		// Builds the adapter over mLasts itself, so later refills reach it through
		// notifyDataSetChanged.
		mCallRecordsAdapter = new RecordsLastAdapter(getActivity(), mLasts,
				R.layout.adapter_records_item);
		lvRecordsListView.setAdapter(mCallRecordsAdapter);
	}

	/**
	 * Starts from defaults (white text, disable button off, both notice icons and no-data prompt
	 * hidden), then branches: not logged in, number present, or no number. With a number,
	 * getCnet() equal to 1 shows data whatever the validity; otherwise isValid 0 prompts for
	 * authentication, 2 shows the waiting message, and any other value shows data.
	 */
	void updateVirtualPhoneState() {
		LogUtil.debug(getClass(), "--------- updateVirtualPhoneState -------");
		// 构建虚拟小号状态
		tvVirtualPhone.setTextColor(Color.WHITE);
		tvDisble.setEnabled(false);
		mivNotice.setVisibility(View.GONE);
		ivT9Notice.setVisibility(View.GONE);
		tvNoData.setVisibility(View.GONE);
		if (StringUtil.isEmpty(HandleBaseData.getUserKey())) {
			// 未登录
			ivT9Notice.setVisibility(View.GONE);
			// The T9 layout is set GONE only when it is not visible, so a T9 search in progress
			// keeps its layout.
			if (rlT9Layout.getVisibility() != View.VISIBLE) {
				rlT9Layout.setVisibility(View.GONE);
			}
			tvVirtualPhone.setText("51小号");
			updateTvData(View.VISIBLE, "您还未登录，点击登录");
		} else {
			VirtualPhone vphone = HandleBaseData
					.getVirtualPhone(getActivity());
			// 已领取小号
			if (tvVirtualPhone != null && vphone != null) {
				// 如果是网络认证，则直接执行
				if (HandleBaseData.getCnet() == 1) {
					updateLayoutFromData();

				} else if (vphone.getIsValid() == 0) {
					updateTvData(
							View.VISIBLE,
							"您还未进行身份认证，无法使用51小号相关功能;请点击此处进行身份认证。");
				} else if (vphone.getIsValid() == 2) {
					// 正在核实中
					updateTvData(View.VISIBLE, "身份认证需要2-8个工作日，请耐心等待");
				} else {
					updateLayoutFromData();
				}
				// 是否显示提示图标
				if (vphone.getVirtualType() == 2) {
					mivNotice.setVisibility(View.VISIBLE);
				} else {
					mivNotice.setVisibility(View.GONE);
				}
				tvVirtualPhone.setText(StringUtil.genericPhone(vphone
						.getVirtualPhone()));// 添加对应的小号
				// powerFlag 0 keeps the number at full opacity with the disable button off; any
				// other value dims the text to alpha 40 of 255, about 16%, and enables the button.
				if (vphone.getPowerFlag() == 0) {

					tvVirtualPhone.setTextColor(Color.argb(255, 255, 255, 255));
					tvDisble.setEnabled(false);
				} else {
					tvVirtualPhone.setTextColor(Color.argb(40, 255, 255, 255));
					tvDisble.setEnabled(true);
				}
			} else {
				ivT9Notice.setVisibility(View.GONE);
				if (rlT9Layout.getVisibility() != View.VISIBLE) {
					rlT9Layout.setVisibility(View.GONE);
				}

				tvVirtualPhone.setText("51小号");
				updateTvData(View.VISIBLE, "您还未领用小号，点击领用");
			}
		}
	}

	/**
	 * A VISIBLE request is ignored while the T9 layout is shown, so banner prompts never cover
	 * search results; GONE always applies. An empty message keeps the previous text.
	 */
	void updateTvData(int visibility, String msg) {
		if (visibility == View.VISIBLE && rlT9Layout.getVisibility() == View.VISIBLE) {
			// ignore
		} else {
			tvNoData.setVisibility(visibility);
			if (!StringUtil.isEmpty(msg)) {
				tvNoData.setText(msg);
			}
		}
	}

	void updateLayoutFromData() {
		// With no records the list and prompt are hidden, and the T9 notice appears only when the
		// T9 layout is GONE.
		if (mLasts.size() <= 0) {
			if (rlT9Layout.getVisibility() == View.GONE) {
				ivT9Notice.setVisibility(View.VISIBLE);
			}
			tvNoData.setVisibility(View.GONE);
			// 没有任何记录时隐藏列表
			lvRecordsListView.setVisibility(View.GONE);
		} else {
			// With records, the list is shown only when the T9 layout is not visible; during a T9
			// search visibility is left unchanged.
			if (rlT9Layout.getVisibility() != View.VISIBLE) {
				tvNoData.setVisibility(View.GONE);
				lvRecordsListView.setVisibility(View.VISIBLE);
				ivT9Notice.setVisibility(View.GONE);
				rlT9Layout.setVisibility(View.GONE);
			}
		}
	}

	void enterLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	void enterValidatePage() {
		Intent intent = new Intent(getActivity(), RegisterNameActivity.class);

		startActivity(intent);
	}

	/**
	 * 当前用户如果无小号
	 * 立即领取小号或者绑定小号
	 */
	private void enterApplyOrBindNumber() {
		// Confirming opens the apply-or-bind screen; cancelling just closes the dialog.
		new CustomizeDialog(getActivity()).configAlertDialog(false, null,
				"您还没有小号，马上领取？", new CustomizeDialog.OnPositiveClickListener() {

					@Override
					public void onclick(View v) {
						// 跳转到领取小号界面

						Intent intent = new Intent(getActivity(),
								ApplyOrBindingNumberActivity.class);
						startActivity(intent);
					}
				}, new CustomizeDialog.OnNegativeClickListener() {

					@Override
					public void onclick(View v) {

					}
				}).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onActivityCreated.
		getActivity().unregisterReceiver(mRecordsReceiver);
		// INSTANCE is cleared only if it still points here, so a newer instance already published
		// by its own onActivityCreated is kept.
		if (INSTANCE == this) {
			INSTANCE = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is rebuilt first from cached account state; the records load then reruns it
		// in its callback once data arrives.
		updateVirtualPhoneState();
		getLastRecords();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		 
	}
}
