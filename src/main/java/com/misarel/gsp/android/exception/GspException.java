package com.misarel.gsp.android.exception;

/**
 * Checked exception for a wrong call into the SDK environment (for example an empty game user id).
 */
public class GspException extends Exception {

    public GspException(String message) {
        super(message);
    }
}
