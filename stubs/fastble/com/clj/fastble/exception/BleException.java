package com.clj.fastble.exception;

// Stand-in for FastBle's BleException, written from the app's calls: a failure with its description.
public class BleException {
    private final String description;

    /**
     * This holds only a description; FastBle's BleException also carries an error code.
     */
    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
