/*
 * Lets the user either get a new number or bind an existing one. Each annotated view sends its
 * click to onclick, which finishes the screen, opens a details page in WebActivity, starts
 * BindPhoneNumberActivity, or calls goChooseNumber. goChooseNumber reads the inherited mSharePref
 * to decide which extras go to Choose51NumberActivity.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.view.WebActivity;

public class ApplyOrBindingNumberActivity extends BaseActivity{
    
    @ViewAnnotation(id = R.id.applyorbind_number_btn_back,onClick = "onclick")
    private Button mbtnBack;
    @ViewAnnotation(id = R.id.applyorbind_number_btn_apply,onClick = "onclick")
    private Button mbtnApply;
    @ViewAnnotation(id = R.id.applyorbind_number_btn_bind,onClick = "onclick")
    private Button mbtnBind;
    @ViewAnnotation(id=R.id.applyorbind_number_tv_details,onClick = "onclick")
    private TextView mtvDetail;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_apply_or_bind);
    }
    
    /**
     * The lower-case name matches the onClick value in all four annotations, so renaming it means
     * changing each of them.
     */
    public void onclick(View v){
        switch(v.getId()){
        case R.id.applyorbind_number_btn_back:
            finish();
            break;
        case R.id.applyorbind_number_btn_apply:
            goChooseNumber();
            break;
        case R.id.applyorbind_number_btn_bind:
            goBindNumber();
            break;
        case R.id.applyorbind_number_tv_details:
            WebActivity.showWeb(ApplyOrBindingNumberActivity.this, "http://www.app-portal.example:8080/vpn/51numberDetail.html", "详情");
            break;
        }
    }
    
    private void goBindNumber(){
        startActivity(new Intent().setClass(ApplyOrBindingNumberActivity.this, BindPhoneNumberActivity.class));
    }
    
    /**
     * 前往选择号码页面
     */
    private void goChooseNumber(){
        // When the stored cNet value is 1, the saved area name and area id go with busytype 1. The
        // same areaId preference fills both the areaCode and areaId extras.
        if (mSharePref.getValue("cNet", Integer.class) == 1) {
            Intent intent = new Intent();
            intent.putExtra("areaName", mSharePref.getValue("areaName", String.class));
            intent.putExtra("areaCode", mSharePref.getValue("areaId", String.class));
            intent.putExtra("areaId", mSharePref.getValue("areaId", String.class));
            intent.putExtra("busytype", 1);
            intent.setClass(ApplyOrBindingNumberActivity.this, Choose51NumberActivity.class);
            startActivity(intent);
        } else {
            // Any other cNet value opens the chooser with only recommend_number set to true and no
            // area extras.
            startActivity(new Intent().setClass(ApplyOrBindingNumberActivity.this,
                    Choose51NumberActivity.class).putExtra("recommend_number", true));
        }
        
    }
}
