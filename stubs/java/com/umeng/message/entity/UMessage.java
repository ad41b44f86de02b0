/*
 * Stand-in for Umeng push UMessage (not served); only the custom-action extras the app reads.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public Map<String, String> extra = new HashMap<String, String>();
}
