package com.pelvaro.launcher.processors.interfaces;

/**
 * The manager interfaces declare their own cleanup() and do not extend this.
 */
public interface ICleaner {
    /**
     * Cleans up whatever the implementation holds.
     * @return true if cleaning successful false otherwise
     */
    boolean tidyUp();
}
