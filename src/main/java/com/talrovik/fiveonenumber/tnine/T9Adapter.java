// SKELETON
package com.talrovik.fiveonenumber.tnine;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

public class T9Adapter extends BaseAdapter implements Filterable {

	public interface NextCallback {
		void nextClick(ContactInfo data);

		void state(boolean hasData);
	}

	public T9Adapter(Context context, NextCallback callback) {
	}

	public void assignment(List<ContactInfo> infos) {
	}

	public List<ContactInfo> getData() {
		return null;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public Filter getFilter() {
		return null;
	}
}
