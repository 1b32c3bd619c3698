/*
 * Checks whether a virtual number is usable by loading its record through a DAO built in the
 * constructor and testing its validity flag.
 */
package com.talrovik.fiveonenumber.sc.interceptor;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.dao.IVirtualPhoneDao;
import com.talrovik.fiveonenumber.sc.dao.impl.VirtualPhoneDaoImpl;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;

public class CheckVirtualPhone {
	
	Context mContext;
	CheckCallBack mCallBack;
	IVirtualPhoneDao dao;
	
	public CheckVirtualPhone(Context mContext,CheckCallBack callback) {
		this.mContext = mContext;
		this.mCallBack = callback;
		this.dao = new VirtualPhoneDaoImpl(this.mContext);
	}
	
	/**
	 * 检测小号是否可用
	 */
	public boolean checkVirtualPhone(String vp){
		VirtualPhone vPhone = dao.getVirtualPhone(vp);
		// Only a flag of exactly 1 passes. The callback fires only on success, so a failed check
		// is reported solely by the false return.
		if(vPhone.getIsValid()==1){
			this.mCallBack.state(true);
			return true;
		}
		return false;
	}
	
	public interface CheckCallBack{
		public void state(boolean enable);
	}
}
