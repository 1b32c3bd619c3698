// SKELETON
package com.talrovik.fiveonenumber.sc.activity;

public class SPMessageActivity extends BaseActivity {
}
