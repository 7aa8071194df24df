package org.syvotra.utils;

/**
 * Implement this interface to receive progress updates.
 */
public interface IProgressListener {
    /**
     * Called with percentage of progress change.
     *
     * @param percentage What percent
     */
    void onProgressChanged(int percentage);
}
