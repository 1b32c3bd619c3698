/*
 * Turns the gesture-lock setting, stored under "graphic_lock", on or off. mLocked mirrors that
 * preference, and updateView redraws the switch and the change-lock row from it. Turning off
 * writes false directly. Turning on starts CreateGesturePasswordActivity for a result and sets the
 * flag only when it returns RESULT_OK. A "finish_this" broadcast closes the screen; the receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;

public class GraphiclockSettingActivity extends BaseActivity {
    private boolean mLocked;
    @ViewAnnotation(id = R.id.personal_graphic_lock_setting_back, onClick = "onClick")
    private Button mbtnBack;
    @ViewAnnotation(id = R.id.personal_setting_btn_graphic_lock, onClick = "onClick")
    private Button mbtnLock;
    @ViewAnnotation(id = R.id.personal_setting_rl_graphic_lock, onClick = "onClick")
    private RelativeLayout mrlLock;
    @ViewAnnotation(id = R.id.personal_setting_tv_graphic_lock)
    private TextView mtvLock;

    /**
     * Lets another screen close this one by sending a "finish_this" broadcast.
     */
    BroadcastReceiver graphicReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_this")) {
                GraphiclockSettingActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_graphic_lock_setting);
        registerReceiver(graphicReceiver, new IntentFilter("finish_this"));
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(graphicReceiver);
    }

    private void init() {
        mLocked = mSharePref.getValue("graphic_lock", boolean.class);
        updateView();
    }

    /**
     * The change-lock row and its label appear only while the lock is on, so the row is the only
     * way to change an existing lock.
     */
    void updateView() {
        if (mLocked) {
            mrlLock.setVisibility(View.VISIBLE);
            mtvLock.setText("修改图形锁");
            mbtnLock.setBackgroundResource(R.drawable.ic_graphic_lock_on);
        } else {
            mrlLock.setVisibility(View.GONE);
            mbtnLock.setBackgroundResource(R.drawable.ic_graphic_lock_off);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_graphic_lock_setting_back:
                finish();
                break;
            case R.id.personal_setting_btn_graphic_lock:
                setLockedStatus();
                break;
            case R.id.personal_setting_rl_graphic_lock:
                updateGraphicLock();
                break;
        }
    }

    /**
     * 修改密码界面
     */
    private void updateGraphicLock() {
        // Reachable only while the lock is on, because updateView hides the row when it is off.
        startActivity(new Intent().setClass(this, UnlockGesturePasswordActivity.class).putExtra("update_lock", "UPDATE_LOCK"));
    }

    private void setLockedStatus() {
        if (mLocked) {
            closeGraphicLock();
        } else {
            openGraphicLock();
        }
    }

    private void closeGraphicLock() {
        mSharePref.setValue("graphic_lock", false);
        mLocked = false;
        updateView();
    }

    private void openGraphicLock() {
        startActivityForResult(new Intent().setClass(this, CreateGesturePasswordActivity.class), 1);
    }

    /**
     * requestCode is not checked. openGraphicLock is the only place here that starts an activity
     * for a result, and a cancelled or failed creation leaves the lock off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            mLocked = true;
            mSharePref.setValue("graphic_lock", true);
            updateView();
        }
    }
}
