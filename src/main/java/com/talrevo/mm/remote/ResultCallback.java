package com.talrevo.mm.remote;

/**
 * Result of an operation that hands back a value of type T, or the exception that stopped it.
 */
public abstract class ResultCallback<T> {

	public abstract void onSuccess(T result);

	public abstract void onFail(Exception e);
}
