// SKELETON
package com.talrovik.fiveonenumber.sc.activity;

public class BindPhoneNumberActivity extends BaseActivity {
}
