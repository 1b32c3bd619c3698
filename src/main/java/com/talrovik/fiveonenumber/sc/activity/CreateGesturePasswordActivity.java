// SKELETON
package com.talrovik.fiveonenumber.sc.activity;

public class CreateGesturePasswordActivity extends BaseActivity {
}
