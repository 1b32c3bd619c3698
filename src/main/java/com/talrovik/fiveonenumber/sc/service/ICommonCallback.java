/*
 * Receives an operation's result State together with its value of type T.
 */
package com.talrovik.fiveonenumber.sc.service;

import com.talrovik.fiveonenumber.sc.async.State;

public interface ICommonCallback<T> {
	public void callback(State state, T t);
	
}
