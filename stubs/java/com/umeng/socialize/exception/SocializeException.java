/*
 * Stand-in for Umeng social share SocializeException (not served); only the type the auth
 * listener's onError names.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
