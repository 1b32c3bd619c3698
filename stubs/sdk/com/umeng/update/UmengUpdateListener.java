package com.umeng.update;

/** Stands in for Umeng update's result callback: hears the outcome of a version check. */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
