/*
 * Single-method listener that receives one value of type T.
 */
package org.syvotra.utils;

public interface Callback<T> {
    void onCallback(T e);
}
