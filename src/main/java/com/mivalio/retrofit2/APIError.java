/*
 * Immutable status and message handed to ResponseResolver.failure; a status of 0 there means the
 * call got no answer at all.
 */
package com.mivalio.retrofit2;

public class APIError {

    private final int statusCode;
    private final String message;

    public APIError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
