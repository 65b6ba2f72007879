package com.elnoren.library.network;

import java.io.IOException;

/**
 * The server's answer could not be read.
 */
public class ApiException extends IOException {
    public ApiException(String message) {
        super(message);
    }
}
