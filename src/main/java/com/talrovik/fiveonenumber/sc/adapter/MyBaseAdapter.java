package com.talrovik.fiveonenumber.sc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters. It keeps the list it was given (callers change that list and call
 * notifyDataSetChanged), an inflater for the rows and the row layout; subclasses build the rows in
 * getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> listData;
	protected LayoutInflater listContainer;
	protected int itemViewResource;

	public MyBaseAdapter(Context context, List<T> data, int resource) {
		this(context, data);
		this.itemViewResource = resource;
	}

	/**
	 * For subclasses that choose the row layout themselves; itemViewResource stays 0.
	 */
	public MyBaseAdapter(Context context, List<T> data) {
		this.context = context;
		this.listData = data;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public T getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
