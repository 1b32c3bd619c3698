/*
 * Collects feedback text and submits it. A TextWatcher keeps the confirm button enabled while the
 * field holds text. confirm checks the trimmed text again, rejects special characters through
 * StringUtil, and posts the user number, virtual phone and text with the user key, closing the
 * screen on success. Both the on-screen back button and the hardware back key go through
 * checkExit's confirmation dialog.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.FeedBack;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FeedbackActivity extends BaseActivity {

    @ViewAnnotation(id = R.id.personal_setting_btn_feedback_back, onClick = "onClick")
    private Button mbtnBack;
    @ViewAnnotation(id = R.id.personal_setting_btn_feedback_confirm, onClick = "onClick")
    private Button mbtnConfirm;
    @ViewAnnotation(id = R.id.personal_setting_et_feedback_content)
    private EditText metFeedbackContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_feedback);
        metFeedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so deleting the last character disables the confirm
                // button again.
                String content = metFeedbackContent.getText().toString();
                mbtnConfirm.setEnabled(!StringUtil.isEmpty(content));
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_setting_btn_feedback_back:
                checkExit();
                break;
            case R.id.personal_setting_btn_feedback_confirm:
                confirm();
                break;
        }
    }

    /**
     * Consumes the back key, so this screen closes only through the dialog's positive button or
     * after a successful submit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps only the characters that each match the pattern on their own and are not emoji. These
     * are ASCII letters, ASCII digits, the CJK unified range, Unicode punctuation and curly
     * quotes. Example: "a+b" loses "+", which is a math symbol rather than punctuation, and
     * becomes "ab".
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}‘’“”]+$";
        Pattern.compile(regEx);
        StringBuilder sb = new StringBuilder(str);
        int len = str.length();
        //先判断是否是所需的字符，是否是emoji表情，把不符合要求的字符全部去掉
        for (int i = len - 1; i >= 0; i--) {
            if (!Pattern.matches(regEx, String.valueOf(str.charAt(i)))
                    || StringUtil.isEmojiCharacter(str.charAt(i))) {
                sb.deleteCharAt(i);
            }
        }
        return sb.toString();
    }

    /**
     * 确认 反馈
     */
    private void confirm() {
        String mainNumber = HandleBaseData.getUserNumber();
        String virtualNumber = HandleBaseData.getVirtualPhone();
        String userKey = HandleBaseData.getUserKey();
        // The text is trimmed here, so input made only of spaces enables the button but is
        // rejected with the empty-content toast.
        String content = metFeedbackContent.getText().toString().trim();
        if (StringUtil.isEmpty(content)) {
            CustomizeToast.show(this, "内容不能为空", Toast.LENGTH_LONG);
        } else if (StringUtil.isConSpeCharacters(content)) {
            CustomizeToast.show(this, "提交内容不能包含特殊字符及表情", Toast.LENGTH_LONG);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("userNo", mainNumber);
            params.put("virtualPhone", virtualNumber);
            params.put("questionText", content);
            new FeedBack(new AsyncCallBack<Boolean>() {
                @Override
                public void callback(State state, Boolean t) {
                    if (state == State.SUCCESS) {
                        CustomizeToast.show(FeedbackActivity.this, "谢谢您的反馈，我们会仔细阅读并及时处理。", Toast.LENGTH_LONG);
                        finish();
                    } else {
                        CustomizeToast.show(FeedbackActivity.this, state.getMsg(), Toast.LENGTH_LONG);
                    }
                }
            }, this).setNeedDialog(false, null).postExecute(params, userKey);
        }
    }

    /**
     * 退出反馈
     */
    private void checkExit() {
        // The positive button closes the screen and drops the edit. The negative button's handler
        // is empty.
        new CustomizeDialog(this).configAlertDialog(false, null, "您确定放弃当前编辑？", new CustomizeDialog.OnPositiveClickListener() {
            @Override
            public void onclick(View v) {
                FeedbackActivity.this.finish();
            }
        }, new CustomizeDialog.OnNegativeClickListener() {
            @Override
            public void onclick(View v) {
            }
        }).show();
    }
}
