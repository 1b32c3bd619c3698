/*
 * Lets the user pick a virtual number from a list fetched for an area, then claim it. onCreate
 * builds an empty list and adapter, reads the area and mode from the launching Intent and calls
 * load51NumbersData. That method's callback fills the shared m51Numbers list, toggles the visible
 * panels and shows the first page of five. The refresh control steps through pages via
 * replaceNumbers and setAdapter, which share mPageIndex, mFirstPos and mEndPos. Tapping a row
 * records mSelectVirtual and shows a confirmation dialog chosen by HandleBaseData.getCnet(); the
 * dialog's callback runs receive51Number, which saves the returned user and moves on through
 * getNumberSuccess.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.VirtualNumbersListAdapter;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.Get51Numbers;
import com.talrovik.fiveonenumber.sc.async.impl.Receive51Number;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.model.User;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Choose51NumberActivity extends BaseActivity {

	@ViewAnnotation(id=R.id.choosenumber_btn_back, onClick="onClick")
	private Button mbtnBack;
	@ViewAnnotation(id=R.id.choosenumber_lv_numbers, onItemClick="lvItemClick")
	private ListView mlv51Numbers;
	@ViewAnnotation(id=R.id.choosenumber_tv_address)
	private TextView mtvAttribution;
	@ViewAnnotation(id=R.id.choosenumber_tv_introduce)
	private TextView mtvIntro;
	@ViewAnnotation(id=R.id.choosenumber_ll_refresh, onClick="onClick")
	private LinearLayout mtvRefreshNumbers;
	@ViewAnnotation(id=R.id.choosenumber_ll_more_numbers, onClick="onClick")
	private LinearLayout mtvMoreNumbers;
	@ViewAnnotation(id =R.id.choosenumber_rl_attribution)
	private RelativeLayout mrlReplaceAttribution;
	@ViewAnnotation(id =R.id.choosenumber_ll_none_attribution)
	private LinearLayout mllNoneAttribution;

	/**
	 * Zero-based index of the page of five numbers currently shown; replaceNumbers advances it,
	 * and setAdapter wraps it back to 0 once it passes the last page.
	 */
	private int mPageIndex = 0;
	/**
	 * Page count computed by getMaxPage; it must be set before setAdapter uses it.
	 */
	private int mMaxPage;
	/**
	 * Inclusive list indexes bounding the visible page; lvItemClick adds mFirstPos to the row
	 * position to find the tapped number.
	 */
	private int mFirstPos;
	private int mEndPos;
	private String mAttribution;
	private List<VirtualPhone> m51Numbers;
	private VirtualNumbersListAdapter mVirtualNumbersListAdapter;
	private static final int REQUEST_CODE_ATTRIBUTION = 1;
	/**
	 * True when the launching Intent came from recommended-numbers mode; it hides the attribution
	 * row, forces the fixed area id in the request, and lets the more-numbers link appear.
	 */
	private boolean mIsRecommend;
	/**
	 * Number picked by lvItemClick, read later by the confirmation dialog's callback.
	 */
	private VirtualPhone mSelectVirtual;
	private int mBusyType;
	private int mBusytype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_login_choose_51number);
		initData();
	}

	/**
	 * The adapter is bound to m51Numbers once, so later loads change that same list instead of
	 * replacing it, and notifyDataSetChanged in setAdapter is enough to redraw.
	 */
	private void initData() {
		m51Numbers = new ArrayList<VirtualPhone>();
		mVirtualNumbersListAdapter = new VirtualNumbersListAdapter(this, m51Numbers, R.layout.adapter_51numbers_item);
		mlv51Numbers.setAdapter(mVirtualNumbersListAdapter);
		Intent intent = getIntent();
		mAttribution = intent.getStringExtra("areaName");
		mIsRecommend = intent.getBooleanExtra("recommend_number",false); /**判断是否从推荐靓号过来*/
		// Sent as busiType in the request; defaults to 3 when the extra is absent.
		mBusyType = intent.getIntExtra("busytype", 3);
		mtvAttribution.setText("四川." + mAttribution);
		load51NumbersData(intent.getStringExtra("areaId"));
		if(mIsRecommend){
			mrlReplaceAttribution.setVisibility(View.GONE);
		}else{
			mrlReplaceAttribution.setVisibility(View.VISIBLE);
		}
		
	}
 
 
	/**
	 * Requests numbers for the given area asynchronously with the stored user number and key;
	 * results arrive on the callback, which makes all list and panel updates.
	 */
	private void load51NumbersData(String areaId) {
		Map<String, Object> params = new HashMap<String, Object>();
		String number = HandleBaseData.getUserNumber();
		String key = HandleBaseData.getUserKey();
		params.put("userNo", number);
		
		params.put("areaId", mIsRecommend?2299:areaId);
		params.put("busiType", mBusyType);
		new Get51Numbers(new AsyncCallBack<List<VirtualPhone>>() {

			@Override
			public void callback(State state, List<VirtualPhone> result) {
				// Cleared before the outcome is checked, so a failed request leaves no stale
				// numbers, and checkReplaceButtonEnable then disables refresh.
				m51Numbers.clear();
				if (state == State.SUCCESS && result != null) {
					if (result != null) {
						m51Numbers.addAll(result);
						// An empty success shows the no-numbers panel and hides the list, intro
						// and refresh controls.
						if (m51Numbers.size() < 1) {
							mtvRefreshNumbers.setVisibility(View.GONE);
							mtvIntro.setVisibility(View.GONE);
							mlv51Numbers.setVisibility(View.GONE);
							mllNoneAttribution.setVisibility(View.VISIBLE);
						} else {
							if (HandleBaseData.getCnet() == 1) {
								mtvIntro.setText(android.text.Html.fromHtml("     小号月功能费：10元/月，确定领用小号后，将在主号上扣取月功能使用费。"));
							} else {
								mtvIntro.setText(android.text.Html
										.fromHtml("<p>你可以领取一个真实的电信号码作为你的小号使用。</p>小号可以接听拨打电话、收发短信等。"));
							}
							mtvIntro.setVisibility(View.VISIBLE);
							mlv51Numbers.setVisibility(View.VISIBLE);
							mllNoneAttribution.setVisibility(View.GONE);
							mtvRefreshNumbers.setVisibility(View.VISIBLE);
							// getMaxPage must run first because setAdapter compares mPageIndex
							// with mMaxPage.
							getMaxPage();
							setAdapter();
						}
					}
				} else {
					CustomizeToast.show(Choose51NumberActivity.this, state.getMsg(), 1);
					mlv51Numbers.setVisibility(View.GONE);
					mllNoneAttribution.setVisibility(View.VISIBLE);
					mtvIntro.setVisibility(View.GONE);
					mtvRefreshNumbers.setVisibility(View.GONE);
					
				}
				// Runs on every outcome so the refresh control's enabled state matches the list
				// size.
				checkReplaceButtonEnable();
			}
		}, this).setNeedDialog(false, null).postExecute(params, key);

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back closes this screen directly rather than going through finishThis.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Asks for confirmation and, only on the positive button, clears stored user data and returns
	 * to login via enterLogin.
	 */
	void finishThis() {
		CustomizeDialog dialog = new CustomizeDialog(Choose51NumberActivity.this).configAlertDialog(false, null, "您确定退出选号重新登录吗？", new CustomizeDialog.OnPositiveClickListener() {

			@Override
			public void onclick(View v) {
				enterLogin();
			}
		}, new CustomizeDialog.OnNegativeClickListener() {
			@Override
			public void onclick(View v) {
			}
		});
		dialog.show();
	}

	void enterLogin() {
		HandleBaseData.clearUserData();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choosenumber_btn_back:
			finish();
			break;
		case R.id.choosenumber_ll_refresh:
			replaceNumbers();
			break;
		case R.id.choosenumber_ll_more_numbers:
			startActivity(new Intent().setClass(this, ChooseAttributionsActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Computes the window for the current page. With 12 numbers mMaxPage is 3: page 0 shows 0..4,
	 * page 1 shows 5..9, page 2 is the last page so mEndPos becomes 11, and page 3 wraps to page 0
	 * showing 0..4. The adapter receives the bounds and resizes the ListView height to fit those
	 * rows.
	 */
	void setAdapter(){
		mFirstPos = mPageIndex * 5;
		mEndPos = mFirstPos + 4;
		if(mPageIndex == mMaxPage-1){
			mEndPos = m51Numbers.size()-1;
		}else if(mPageIndex > mMaxPage - 1){
			mPageIndex = 0;
			mFirstPos = 0;
			mEndPos = Math.min(mFirstPos + 4, m51Numbers.size() - 1);
		}
		mVirtualNumbersListAdapter.setPosition(mFirstPos, mEndPos);
		mVirtualNumbersListAdapter.setListViewHeightBasedOnChildren(mFirstPos,mEndPos,mlv51Numbers);
		mVirtualNumbersListAdapter.notifyDataSetChanged();
		mlv51Numbers.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Ceiling division by the page size of 5: 12 numbers give 3 pages, 10 give 2, and none gives
	 * 0.
	 */
	void getMaxPage() {
		int size = m51Numbers.size();
		mMaxPage = size % 5 == 0 ? size / 5 : size / 5 + 1;
	}

	/**
	 * Advances the page and clears row checks, so a highlight from the previous page does not
	 * carry over to a different number in the same row.
	 */
	private void replaceNumbers() {
		mPageIndex++;
		resetListviewItems();
		// In recommended mode, reaching the third page reveals the link for choosing another area.
		if(mPageIndex == 2&&mIsRecommend){
			mtvMoreNumbers.setVisibility(View.VISIBLE);
		}
		setAdapter();
	}

	private void checkReplaceButtonEnable() {
		// Paging is only useful with more than one page, so refresh is enabled only above 5
		// numbers.
		if (m51Numbers.isEmpty() || m51Numbers.size() <= 5) {
			mtvRefreshNumbers.setEnabled(false);
		} else {
			mtvRefreshNumbers.setEnabled(true);
		}
	}

	private void resetListviewItems() {
		int count = mVirtualNumbersListAdapter.getCount();
		for (int i = 0; i < count; i++) {
			mlv51Numbers.setItemChecked(i, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the returned area replaces the current one and the list is reloaded for it;
		// other results leave the screen unchanged.
		if (resultCode == RESULT_OK) {
			mAttribution = data.getStringExtra("areaName");
			mtvAttribution.setText(mAttribution);
			load51NumbersData(data.getStringExtra("areaId"));
		} 
	}

	public void lvItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts rows of the visible page, so it is offset by mFirstPos; tapping row 2 on
		// page 1 selects index 7.
		mSelectVirtual = m51Numbers.get(mFirstPos + position);
		mlv51Numbers.setItemChecked(position, true);
		checkReplaceButtonEnable();
		
		// A getCnet() value of 1 shows the fee explanation dialog; any other value shows the
		// generic claim dialog with the formatted number.
		if(HandleBaseData.getCnet() == 1){
			showConfirmNumberDialog();
		}else{
			showGetNumberDialog(mSelectVirtual.getVirtualPhone(),
			                   "已选小号：<br/>"+StringUtil.genericPhone(mSelectVirtual.getVirtualPhone())+"<br/><br/>说明：<br/>该小号是一个真实号码，需要充值后才能进行使用；常规充值渠道部可以为它充值",
							   "立即领用","重新选择");
		}
	}

	void showConfirmNumberDialog(){
		String title = "已选小号：" + StringUtil.genericPhone(mSelectVirtual.getVirtualPhone());
		String msg = "资费说明：<br/>1.功能费10元/月，由主号支付。<br/>2.小号使用过程中产生的通话，短信费用按照主号现行资费标准由主号支付，并且与主号共享套餐，小号不另行计费。<br/>3.领用成功后，将在主号上按天扣取月功能费，小号不需要单独充值。<br/>";
		String confirmMsg = "立即领用";
		String cancelMsg = "重新选择";
		// The HTML message is converted to plain text; the claim runs from the negative-listener
		// callback, while the positive listener does nothing.
		CustomizeDialog dialog = new CustomizeDialog(Choose51NumberActivity.this).configAlertDialog(false, title, Html.fromHtml(msg).toString(), cancelMsg, confirmMsg, new CustomizeDialog.OnPositiveClickListener() {
			@Override
			public void onclick(View v) {
			}
		}, new CustomizeDialog.OnNegativeClickListener() {
			@Override
			public void onclick(View v) {
				receive51Number(mSelectVirtual.getVirtualPhone());
			}
		}, null);
		dialog.show();
	}
	
	
	/**
	 * number is final so the listener can pass it to receive51Number; here too, only the
	 * negative-listener callback claims the number.
	 */
	void showGetNumberDialog(final String number ,String msg,String confirmMessage, String cancleMessage){
		CustomizeDialog dialog = new CustomizeDialog(Choose51NumberActivity.this).configAlertDialog(false, "消息提示", Html.fromHtml(msg).toString(), cancleMessage,confirmMessage, new CustomizeDialog.OnPositiveClickListener() {

			@Override
			public void onclick(View v) {
			}
		}, new CustomizeDialog.OnNegativeClickListener() {

			@Override
			public void onclick(View v) {
				receive51Number(number);
		       }
		}, null);
	    dialog.show();
	}
	
	/**
	 * Claims the number for the logged-in main number using the stored key. On success the "login"
	 * preference is set false and the returned user is saved before getNumberSuccess navigates;
	 * otherwise the service message is shown as a toast.
	 */
	private void receive51Number(final String number) {
		String mainNumber = HandleBaseData.getUserNumber();
		String userKey = HandleBaseData.getUserKey();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo",mainNumber);
		params.put("virtualPhone", number);
		new Receive51Number(new AsyncCallBack<User>() {

			@Override
			public void callback(State state, User user) {
				if (state == State.SUCCESS) {
					mSharePref.setValue("login", false);
					HandleBaseData.saveUserInfo(Choose51NumberActivity.this, user);
					getNumberSuccess();
				} else {
					CustomizeToast.show(Choose51NumberActivity.this, state.getMsg(), 0);
				}
			}
		}, Choose51NumberActivity.this).setNeedDialog(false, null).postExecute(params, userKey);
	}
	
	
	/**
	 * Routes after a successful claim: a getCnet() value of 1 opens MainFramwork with the
	 * enter_personal action, otherwise OnlineAuthentication opens, tagged as coming from number
	 * selection.
	 */
	private void getNumberSuccess() {
		if (HandleBaseData.getCnet() == 1) {
			Intent intent = new Intent(this, MainFramwork.class);
			intent.putExtra("action", "enter_personal");
			startActivity(intent);
		} else {
			startActivity(new Intent().setClass(Choose51NumberActivity.this, OnlineAuthentication.class).putExtra(
					"ID_AUTH_FROM", "choosenumber"));
		}
	}
}
