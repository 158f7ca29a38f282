package com.melravo.pras.sdk.update.network;

/** Answer of a network call on the main thread, with its progress before. */
public interface NetworkApiListener<T> {
    void onResponse(T result);

    default void onProgress(int percent) {
    }
}
