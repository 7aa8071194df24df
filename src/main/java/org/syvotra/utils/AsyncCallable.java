/*
 * Task whose call takes success and failure callbacks and returns a value.
 */
package org.syvotra.utils;

public interface AsyncCallable<T> {
    T call(Callback<T> success, Callback<Exception> fail);
}
