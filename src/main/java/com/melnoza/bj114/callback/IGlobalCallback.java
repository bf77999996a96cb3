/*
 * Generic single-method callback; implementors receive one argument of type T.
 */
package com.melnoza.bj114.callback;

public interface IGlobalCallback<T> {
	void executeCallback(T args);
}
