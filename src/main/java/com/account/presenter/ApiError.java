package com.account.presenter;

/**
 * A failed backend call: the server's error code and message, or -1 and the exception text when
 * the network or the reply parsing failed. getErrorMessage() is the same value as getMessage().
 */
public class ApiError {
    private final int code;
    private final String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }
}
