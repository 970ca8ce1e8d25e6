package com.zenralix.parallel.model;

/**
 * Thrown when the host's package manager fails while answering.
 */
public class PackageManagerDied extends Exception {

    public PackageManagerDied(Throwable cause) {
        super(cause);
    }
}
