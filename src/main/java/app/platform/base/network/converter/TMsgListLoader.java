package app.platform.base.network.converter;

/**
 * Receives the reply of a request, or the reason it failed.
 */
public interface TMsgListLoader<T> {
    void onResponse(T result);

    void onFailure(Throwable e);
}
