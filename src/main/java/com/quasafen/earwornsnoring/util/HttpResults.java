/*
 * Holds a server reply as a numeric recode plus a typed result. DataAsyncUtil fills it with Gson
 * and branches on recode 1 or 0.
 */
package com.quasafen.earwornsnoring.util;

import com.google.gson.annotations.Expose;

public class HttpResults<T> {

	@Expose
	private int recode;
	private T result;
	public int getRecode() {
		return recode;
	}
	public void setRecode(int recode) {
		this.recode = recode;
	}
	public T getResult() {
		return result;
	}
	public <V> void setResult(T result) {
		this.result = result;
	}
	
}
