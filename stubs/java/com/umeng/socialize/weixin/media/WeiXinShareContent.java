/*
 * Stand-in for Umeng social share WeiXinShareContent (not served); the WeChat share media, see BaseShareContent.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
