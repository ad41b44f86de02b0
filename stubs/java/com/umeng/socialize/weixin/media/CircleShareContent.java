/*
 * Stand-in for Umeng social share CircleShareContent (not served); the WeChat Moments share media, see BaseShareContent.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
