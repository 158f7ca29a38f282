package com.melravo.pras.sdk.update.network;

/** Answer of a GET request on the main thread: the entity, or the exception that stopped it. */
public interface GetRequestListener<T> {
    void onResponse(T entity, Exception exception);
}
