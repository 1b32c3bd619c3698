/*
 * Shows the app's about screen, putting the version string from PackageUtil into the annotated
 * label during onCreate and closing when the back button is pressed.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.util.PackageUtil;

public class AboutActivity extends BaseActivity {

    @ViewAnnotation(id = R.id.personal_setting_about_btn_back, onClick = "onClick")
    private Button mbtBack;
    @ViewAnnotation(id = R.id.about_tv_versionName)
    TextView about_tv_versionName;
    
    private final String phoneNumber = "4000000000";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_about);
        // The annotated label is used right after setContentView, so the layout must contain
        // about_tv_versionName for this call to find a view.
        about_tv_versionName.setText(PackageUtil.getInstance().getAppVersion());
    }

    /**
     * The back button's annotation names this method, and only that button's id is handled here.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.personal_setting_about_btn_back:
                finish();
                break;
        }
    }
}
