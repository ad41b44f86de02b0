/*
 * Declares an empty public class with no fields or methods.
 */
package com.evtavan.toutiao.utils;

public class HostJsScope {
}
