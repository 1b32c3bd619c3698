/*
 * A process-wide singleton that passes dialed numbers to one registered ICaller, and a later
 * registerCall replaces the earlier one. callPhone removes every non-digit, so "+1 (555) 010-2000"
 * becomes "15550102000". It throws if no caller has been registered.
 */
package com.talrovik.fiveonenumber.sc.service;

import com.talrovik.fiveonenumber.sc.log.LogUtil;

public class InvokeCall {
	ICaller mCaller;
	
	public static InvokeCall getInstance(){
		return SingleHolder.INSTANCE;
	}
	
	private static class SingleHolder {
		private static final InvokeCall INSTANCE = new InvokeCall();
	}
	
	public interface ICaller {
		void call(String phoneNumber);
	}
	
	
	public void registerCall(ICaller mCaller){
		this.mCaller = mCaller;
	}
	
	
	InvokeCall(){}
	
	public void callPhone(String phoneNumber){
		LogUtil.debug(getClass(), "callPhone:" + phoneNumber);
		if(mCaller != null){
			mCaller.call(phoneNumber.replaceAll("[\\D]", ""));
		}else{
			throw new RuntimeException("mCaller is null, not register mCaller!");
		}
		
	}
	
}
