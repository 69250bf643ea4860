/*
 * Reports an asynchronous outcome: onSuccess with a result, or onFailure with ErrorInfo.
 */
package com.rz.gms;

public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure(ErrorInfo errorInfo);
}
