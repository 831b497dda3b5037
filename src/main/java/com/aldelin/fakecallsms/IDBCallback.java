/*
 * Single-method callback; implementers run their work when onAction fires.
 */
package com.aldelin.fakecallsms;

public interface IDBCallback {
    public void onAction();
}
