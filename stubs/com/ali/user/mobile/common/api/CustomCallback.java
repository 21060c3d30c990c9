// Stand-in for the login SDK's result callback of its public calls.
package com.ali.user.mobile.common.api;

public interface CustomCallback<T> {

    void result(T result);
}
