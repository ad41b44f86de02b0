/*
 * Host gap: com.android.internal.util.Predicate is a hidden framework interface that Fresco 0.8.1
 * (com.facebook.common.internal.AndroidPredicates, the image pipeline caches) implements and calls;
 * the android-all 15 jar Robolectric runs on no longer has it, so it is supplied here.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
