// SKELETON
package com.talrovik.fiveonenumber.sc.activity;

public class LoginActivity extends BaseActivity {
}
