/*
 * Stand-in for Umeng social share QZoneShareContent (not served); the QZone share media, see BaseShareContent.
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
