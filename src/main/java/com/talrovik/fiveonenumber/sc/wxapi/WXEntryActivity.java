/*
 * Empty subclass of the Umeng WeChat callback activity; everything is inherited.
 */
package com.talrovik.fiveonenumber.sc.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
