package com.umeng.message.entity;

/** Stands in for Umeng push's message: the title, text and custom payload a push carries. */
public class UMessage {

	public String title;
	public String text;
	public String custom;
}
