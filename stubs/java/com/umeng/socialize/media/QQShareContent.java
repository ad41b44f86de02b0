/*
 * Stand-in for Umeng social share QQShareContent (not served); the QQ share media, see BaseShareContent.
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
