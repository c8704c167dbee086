/*
 * Receives an API call's outcome: a typed result, or a status code with its exception.
 */
package net.melvono.wzdworks.magicday.api.callback;

public interface MalangCallback<T> {
    void onResponse(T object);

    void onException(int statusCode, Exception e);
}
