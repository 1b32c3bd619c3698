/*
 * Shows which number to dial to activate the service and offers a help page. onCreate formats the
 * virtual number from HandleBaseData with StringUtil and then builds the prompt in initView. The
 * done button and the back key both call goMain, which starts MainFramwork with action set to
 * enter_call_records and finishes this screen.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.view.WebActivity;

public class ActivePhoneNumber extends BaseActivity{
    
    @ViewAnnotation(id = R.id.bind_btn_done, onClick = "onDone")
    private Button mbtnDone;
    
    @ViewAnnotation(id = R.id.bind_btn_help,onClick = "onClick")
    private Button mbtnHelp;
    
    @ViewAnnotation(id = R.id.bind_tv_tel_tips)
    private TextView mtvTips;
    
    @ViewAnnotation(id = R.id.bind_tv_tel_active)
    private TextView mtvTelActive;
    
    String mPhoneNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_active_number);
        
        // This must run before initView, because initView writes mPhoneNumber into the prompt
        // text.
        mPhoneNumber = StringUtil.genericPhone(HandleBaseData.getVirtualPhone());
        
        initView();
        
        mbtnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.showWeb(ActivePhoneNumber.this,"http://www.app-portal.example:8080/vpn/15secondBindRealCard/index.html","15秒教你绑实卡");
            }
        });
        
    }

    
    /**
     * 初始化View
     */
    private void initView(){
        String telActive = "";
        // Only when the call records screen starts this one with callrecord_to_active true do the
        // tip and the button get this wording; otherwise the layout's text stays.
        if(getIntent().getBooleanExtra("callrecord_to_active", false)){
            mtvTips.setText("若您未激活:");
            mbtnDone.setText("知道了");
        }
        
        // Html.fromHtml renders the number bold and colored inside the sentence.
        telActive = "用<font color='#ff683c'><b>" + mPhoneNumber + "</b></font>拨打";
        mtvTelActive.setText(Html.fromHtml(telActive));
        
    }
    
    public void onDone(View v){
        goMain();
    }
    
    private void goMain(){
        Bundle b = new Bundle();
        b.putString("action","enter_call_records");
        startActivity(new Intent().setClass(ActivePhoneNumber.this, MainFramwork.class).putExtras(b));
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back also goes to the main screen, and the key event is then still passed to the
        // superclass rather than consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goMain();
        }

        return super.onKeyDown(keyCode, event);
    }
}
