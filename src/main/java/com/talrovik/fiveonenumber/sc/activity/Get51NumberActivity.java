/*
 * Shows the number passed in the "selected_number" extra and claims it when the button is tapped,
 * posting the user number and that number with the user key. On success it clears the "login"
 * preference, stores the returned user and saves the state's message under "deadline". It then
 * opens RegisterNameActivity without finishing this screen. On failure only a toast is shown.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.Receive51Number;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.model.User;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 立即领取界面
 */
public class Get51NumberActivity extends BaseActivity {

    @ViewAnnotation(id = R.id.get_51number_iv_back, onClick = "onClick")
    private ImageView mivBack;

    @ViewAnnotation(id = R.id.choosenumber2_tv_step_first)
    private TextView mtvstep1;
    @ViewAnnotation(id = R.id.choosenumber2_tv_step_third)
    private TextView mtvstep3;

    @ViewAnnotation(id = R.id.login_tv_51number_show)
    private TextView mtvShow51Number;
    @ViewAnnotation(id = R.id.login_btn_get_number_immediately, onClick = "onClick")
    private Button mbtnGet51Number;
    private String m51Number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_get_51number);
        initData();
    }

    private void initData() {
        // With no extra, m51Number is null, the label keeps its layout text, and the request's
        // virtualPhone entry is null.
        m51Number = getIntent().getStringExtra("selected_number");
        if (!StringUtil.isEmpty(m51Number)) {
            mtvShow51Number.setText(m51Number);
        }

        // An alpha of 80 out of 255 dims the first and third step labels, setting them apart from
        // the second step.
        mtvstep1.setTextColor(Color.argb(80, 255, 255, 255));
        mtvstep3.setTextColor(Color.argb(80, 255, 255, 255));
    }

    // 单击事件
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_51number_iv_back:
                finish();
                break;
            case R.id.login_btn_get_number_immediately:
                receive51Number();
                break;
        }
    }

    /**
     * 立即领取
     */
    private void receive51Number() {
        String mainNumber = HandleBaseData.getUserNumber();
        String userKey = HandleBaseData.getUserKey();
        Map<String, Object> params = new HashMap<>();
        params.put("userNo", mainNumber);
        params.put("virtualPhone", m51Number);
        new Receive51Number(new AsyncCallBack<User>() {
            @Override
            public void callback(State state, User user) {
                if (state == State.SUCCESS) {
                    mSharePref.setValue("login", false);
                    HandleBaseData.saveUserInfo(Get51NumberActivity.this, user);
                    // The success state's message text is stored as the deadline value instead of
                    // being shown to the user.
                    mSharePref.setValue("deadline", state.getMsg());
                    enterValid();
                } else {
                    CustomizeToast.show(Get51NumberActivity.this, state.getMsg(), Toast.LENGTH_SHORT);
                }
            }
        }, this).setNeedDialog(false, null).postExecute(params, userKey);
    }

    void enterValid() {
        startActivity(new Intent().setClass(this, RegisterNameActivity.class));
    }
}
