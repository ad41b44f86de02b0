package com.evtavan.toutiao.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信分享回调Activity
 */
public class WXEntryActivity extends WXCallbackActivity {}
