package com.zenralix.parallel;

/**
 * A failed ad load, with the code that tells why (0 when none was given). It is unchecked, as the
 * loader's getters declare it without their callers catching it.
 */
public class AdException extends RuntimeException {
    private final int code;

    public AdException(String message) {
        this(message, 0);
    }

    public AdException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
