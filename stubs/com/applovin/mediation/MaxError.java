// Stand-in for AppLovin MAX's MaxError.
package com.applovin.mediation;

/**
 * Unlike MAX's MaxError, it offers no getCode or getMessage.
 */
public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
