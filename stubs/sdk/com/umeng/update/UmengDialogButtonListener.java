package com.umeng.update;

/** Stands in for Umeng update's dialog callback: hears which button of an update dialog was pressed. */
public interface UmengDialogButtonListener {

	void onClick(int status);
}
