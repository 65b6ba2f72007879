package app.core.base.net.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Turns a response body into the type that an API method returns, in place of the JSON converter.
 */
public abstract class ResponseConverter<T> {
    public abstract T convert(ResponseBody body) throws IOException;
}
