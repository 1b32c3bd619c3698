/*
 * Wraps an object in a dynamic proxy over its interfaces, so that every call through the proxy
 * first checks the virtual number given as the call's first argument. Call bind before using the
 * proxy. A passing check forwards the call to the wrapped object. A failing one returns null
 * without calling it.
 */
package com.talrovik.fiveonenumber.sc.proxy;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.interceptor.CheckVirtualPhone;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class CallerProxy implements InvocationHandler {

	Object originalObj;
	Context mContext;
	ICallProxyCallBack mCallBack;
	/**
	 * Written only when a check fails and otherwise keeps its last value, which is what the
	 * relayed callback passes on.
	 */
	String msg;
	
	CheckVirtualPhone cvp;
	public CallerProxy(Context mContext,ICallProxyCallBack callBack) {
		this.mContext = mContext;
		this.mCallBack = callBack;
		
		this.cvp = new CheckVirtualPhone(this.mContext, new CheckVirtualPhone.CheckCallBack() {
			
			@Override
			public void state(boolean enable) {
				mCallBack.state(enable,msg);
			}
		});
	}
	
	public Object bind(Object obj){
		this.originalObj = obj;
		// The proxy implements only the interfaces declared directly by the object's class, and
		// every method of those interfaces is routed to invoke.
		return Proxy.newProxyInstance(obj.getClass().getClassLoader(), obj.getClass().getInterfaces(), this);
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// Every proxied method must take the virtual number as a String first argument, because it
		// is cast without a type check.
		boolean enable = this.cvp.checkVirtualPhone((String) args[0]);
		if(!enable){
			msg = "小号状态异常";
			return null;
		}
		Object obj = method.invoke(originalObj, args);
		return obj;
	}

	public interface ICallProxyCallBack{
		public void state(boolean enable,String msg);
	}
}
