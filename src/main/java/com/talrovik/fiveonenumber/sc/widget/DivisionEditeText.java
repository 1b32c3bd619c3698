/*
 * Formats a phone number typed into the EditText as three, four and four digits with dashes at
 * indexes 3 and 8. Each onTextChanged call sorts the current text with parsePhoneNumber and makes
 * at most one correction to the Editable. That correction changes the text again, so the watcher
 * fires once more, and the text is fixed one step at a time until parsePhoneNumber returns 0.
 */
package com.talrovik.fiveonenumber.sc.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.talrovik.fiveonenumber.sc.R;

public class DivisionEditeText extends Activity implements TextWatcher {
    private static final String TAG = "MainActivity";
    private static final char SEPARATOR = '-';
    private static final int FIRST_SEPARATOR_POSITION = 3;
    /**
     * Used only in the length limit: 7 + 6 gives 13 characters as the longest text kept; the
     * second dash itself is checked at the literal index 8.
     */
    private static final int SECOND_SEPARATOR_POSITION = 7;
    private EditText mPhoneNumberET;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPhoneNumberET = (EditText) findViewById(R.id.edit);
        mPhoneNumberET.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d(TAG, "afterTextChanged: " + s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d(TAG, "beforeTextChanged: " + s + ", " + start + ", " + after + ", " + count);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d(TAG, "onTextChanged: " + s + ", " + start + ", " + before + ", " + count);

        Editable phoneNumberEditable = mPhoneNumberET.getEditableText();

        /**
         * 这个判断这样写是为了光标在横杠的位置时如果删除会把前面的数字也删除掉
         */
        if (before == 1 && (start == FIRST_SEPARATOR_POSITION || start == 8)) {
            return;
        }

        // Example paste of "13812345678": case 2 gives "138-12345678", and the next callback hits
        // case 3, giving "138-1234-5678". A null text yields -1, which matches no case.
        switch (parsePhoneNumber(phoneNumberEditable.toString())) {
            case 0: {  // 当前手机号正常
                break;
            }
            case 1: { // 当手机号中有多余的横杠
                int index = getOneInvalidSeparatorIndex(phoneNumberEditable.toString());
                phoneNumberEditable.delete(index, index + 1);
                break;
            }

            case 2: { // 当手机号的第四位不为-
                phoneNumberEditable.insert(FIRST_SEPARATOR_POSITION, String.valueOf(SEPARATOR));
                break;
            }

            case 3: { // 当手机号的第九位不为-
                phoneNumberEditable.insert(8, String.valueOf(SEPARATOR));
                break;
            }

            case 4: { // 当手机号为4或者9位, 或超过13位时, 删除最后一位
                // Length 4 means only "xxx-" remains. For example, backspacing "138-1" leaves
                // "138-", and the trailing dash is dropped to give "138".
                phoneNumberEditable.delete(phoneNumberEditable.length() - 1, phoneNumberEditable.length());
                break;
            }
        }
    }

    /**
     * The order of the checks matters. A stray dash is removed before any missing dash is
     * inserted, so an insert never shifts a bad dash into a checked slot. For "1381234", index 3
     * holds '1', so the result is 2.
     */
    private int parsePhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return -1;
        }

    if (getOneInvalidSeparatorIndex(phoneNumber) != -1) {
      return 1;
    } else if (phoneNumber.length() > FIRST_SEPARATOR_POSITION && phoneNumber.charAt(FIRST_SEPARATOR_POSITION) != SEPARATOR) {
      return 2;
    } else if (phoneNumber.length() > 8 && phoneNumber.charAt(8) != SEPARATOR) {
      return 3;
    } else if (phoneNumber.length() == (FIRST_SEPARATOR_POSITION + 1) || phoneNumber.length() == 9) {
      return 4;
    } else if (phoneNumber.length() > SECOND_SEPARATOR_POSITION + 6) {
      return 4;
    } else {
      return 0;
    }
  }
  
  /**
   * 获取一个非法的横杠的位置
   */
  private int getOneInvalidSeparatorIndex(String phoneNumber) {
    if (phoneNumber != null) {
      // Scans left to right and returns the first dash found outside indexes 3 and 8; for example,
      // "13-8" gives 2. It returns -1 for null or when there is no such dash.
      for (int i = 0; i < phoneNumber.length(); i++) {
        if (i != FIRST_SEPARATOR_POSITION && i != 8 && phoneNumber.charAt(i) == SEPARATOR) {
          return i;
        }
      }
    }
    return -1;
  }
  
}
