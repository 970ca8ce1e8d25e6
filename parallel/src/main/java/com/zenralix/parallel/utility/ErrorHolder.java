package com.zenralix.parallel.utility;

/**
 * Holds the last error seen, for code that collects errors across threads.
 */
public class ErrorHolder<T> {
    private volatile T value;

    public void set(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
