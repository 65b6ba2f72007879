package com.elnoren.library.network;

/**
 * A request that the server answered with an HTTP error code.
 */
public class ServerException extends Exception {
    public ServerException(int code) {
        super("server error " + code);
    }
}
