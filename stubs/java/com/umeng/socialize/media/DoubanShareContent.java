/*
 * Stand-in for Umeng social share DoubanShareContent (not served); the Douban share media, see BaseShareContent.
 */
package com.umeng.socialize.media;

public class DoubanShareContent extends BaseShareContent {
}
