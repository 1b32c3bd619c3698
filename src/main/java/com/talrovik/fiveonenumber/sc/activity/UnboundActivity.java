// SKELETON
package com.talrovik.fiveonenumber.sc.activity;

public class UnboundActivity extends BaseActivity {
}
