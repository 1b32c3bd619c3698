/*
 * Two shared constants carry a result code and a message; the setters change the constant itself
 * and return it for chaining.
 */
package com.talrovik.fiveonenumber.sc.async;

public enum State {

	SUCCESS(0,"success"),
		FAILURE(-1111, "failure")
		;

	int code;
	String msg;
	
	private State(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;

	}

	/**
	 * Because enum constants are singletons, the new code persists for every later user of this
	 * constant.
	 */
	public State setCode(int code) {
		this.code = code;
		return this;
	}

	public String getMsg() {
		return msg;
	}

	public State setMsg(String msg) {
		this.msg = msg;
		return this;
	}
	
}
