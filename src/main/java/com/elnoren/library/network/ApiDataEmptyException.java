package com.elnoren.library.network;

import java.io.IOException;

/**
 * The server answered with no data.
 */
public class ApiDataEmptyException extends IOException {
    public ApiDataEmptyException() {
        super("没有数据");
    }
}
