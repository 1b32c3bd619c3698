/*
 * Receives a task's final state together with its parsed result, which may be null.
 */
package com.talrovik.fiveonenumber.sc.async;

public interface AsyncCallBack<T> {
    void callback(State result, T t);
}
