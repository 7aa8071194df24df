/*
 * Task that returns a value while reporting progress to a listener.
 */
package org.syvotra.utils;

public interface ProgressCallable<T> {
    T call(IProgressListener progress);
}
