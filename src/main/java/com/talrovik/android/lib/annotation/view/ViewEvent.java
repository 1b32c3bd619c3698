/*
 * Event kinds that select which listener setListener attaches to a view.
 */
package com.talrovik.android.lib.annotation.view;

public enum ViewEvent {
	CLICK,
	LONG_CLICK,
	TOUCH_CLICK,
	CHECKED_CHANGE,
	ITEM_CLICK,
	ITEM_LONG_CLICK;
}
