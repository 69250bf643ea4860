/*
 * Immutable code and message pair passed to ResultCallback.onFailure.
 */
package com.rz.gms;

/**
 * 错误信息，回调给调用方
 */
public class ErrorInfo {
    public final int code;
    public final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
