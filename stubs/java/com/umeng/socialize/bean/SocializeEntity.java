/*
 * Stand-in for Umeng social share SocializeEntity (not served); the app only receives it in
 * SnsPostListener.onComplete and never reads it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
