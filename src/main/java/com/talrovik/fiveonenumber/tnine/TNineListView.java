/*
 * Shows the cached contacts through a T9Adapter and narrows them with the adapter's filter. The
 * adapter is built lazily from T9ContactService.getContactInfos, either by initAdapter or by the
 * first filter call. Adapter next-clicks, data-state changes and row clicks are all passed to the
 * single registered CallBack.
 */
package com.talrovik.fiveonenumber.tnine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

public class TNineListView extends ListView {
	public TNineListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TNineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TNineListView(Context context) {
		super(context);
	}

	T9Adapter adapter;
	List<ContactInfo> infos;
	public void initAdapter(){
		infos = T9ContactService.getContactInfos();
		// With no contacts the adapter stays null, so a later filter call retries initAdapter.
		if (infos==null || infos.size()<1) {
			return;
		}

		T9Log.debug(getClass(), ">>>>>>>>>>> initAdapter <<<<<<<<<<");
		
		adapter = new T9Adapter(getContext(), new T9Adapter.NextCallback() {

			@Override
			public void nextClick(ContactInfo data) {
				if (mCallback != null) {
					mCallback.itemNext(data);
				}
			}
			@Override
			public void state(boolean hasData) {
				if (mCallback!=null) {
					mCallback.state(hasData);
				}
			}
		});
		
		adapter.assignment(infos);
		
		setAdapter(adapter);

		// 设置过滤的
		setTextFilterEnabled(true);

		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mCallback!=null) {
					// The clicked position is used as an index into adapter.getData().
					mCallback.item(adapter.getData().get(position));
				}
			}

		});
	}

	/**
	 * When adapter is null, this call first initializes the adapter; with no contacts cached it
	 * stays null and the filter string is not applied.
	 */
	public void filter(String filter){
		if (adapter==null) {
			T9Log.debug(getClass(), "adapter == null");
			initAdapter();
			if (adapter==null) {
				return;
			}
		}
		// A null filter string is ignored only after the adapter exists, so a null call can still
		// trigger initialization.
		if (filter==null) {
			T9Log.debug(getClass(), "s == null");
			return;
		}
		adapter.getFilter().filter(filter);
	}

	// list item 点击和 next 点击事件
	public interface CallBack {
		void itemNext(ContactInfo data);

		void item(ContactInfo data);
		
		void state(boolean hasData);
	}

	CallBack mCallback;
	/**
	 * Only one callback is held, and registering a new one replaces the old. Each use checks for
	 * null first, so events are dropped until a callback is registered.
	 */
	public void registerCallback(CallBack callback) {
		mCallback = callback;
	}
}
