package com.talrovik.fiveonenumber.tnine;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

/**
 * T9 result list of the dial pad. The filter takes the typed digits and keeps, in their order,
 * the contacts whose number contains them, or whose name's pinyin or pinyin initials, read as
 * keypad digits, start with them. getData() is the list shown.
 */
public class T9Adapter extends BaseAdapter implements Filterable {

	public interface NextCallback {
		void nextClick(ContactInfo data);

		void state(boolean hasData);
	}

	private LayoutInflater mInflater;
	private NextCallback mCallback;
	/** Every contact of the index. */
	private List<ContactInfo> mAllInfos = new ArrayList<ContactInfo>();
	/** The rows shown: the last filter's result. */
	private List<ContactInfo> mInfos = new ArrayList<ContactInfo>();
	private T9Filter mFilter;

	public T9Adapter(Context context, NextCallback callback) {
		mInflater = LayoutInflater.from(context);
		mCallback = callback;
	}

	public void assignment(List<ContactInfo> infos) {
		mAllInfos = infos;
		mInfos = infos;
		notifyDataSetChanged();
	}

	public List<ContactInfo> getData() {
		return mInfos;
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_contact_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.t9_contact_item_tv_name);
			holder.py = (TextView) convertView.findViewById(R.id.t9_contact_item_tv_py);
			holder.number = (TextView) convertView.findViewById(R.id.t9_contact_item_tv_number);
			holder.next = convertView.findViewById(R.id.t9_contact_item_tv_next);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ContactInfo info = mInfos.get(position);
		holder.name.setText(info.getName());
		holder.py.setText(info.getPinyin());
		holder.number.setText(info.getFormat());
		// The listener is set on every bind so a recycled row passes its current contact.
		holder.next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.nextClick(info);
				}
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new T9Filter();
		}
		return mFilter;
	}

	/**
	 * Whether the typed digits find the contact: anywhere in its number, or at the start of the
	 * keypad digits of its full pinyin or of its pinyin initials.
	 */
	static boolean matches(ContactInfo info, String digits) {
		if (info.getNumber() != null && info.getNumber().contains(digits)) {
			return true;
		}
		if (info.getPinyin() != null && PinYinTool.alphaToNumber(info.getPinyin()).startsWith(digits)) {
			return true;
		}
		return info.getPyFirstLetter() != null && info.getPyFirstLetter().startsWith(digits);
	}

	private class T9Filter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The dial pad shows the number with separators; only its digits are matched.
			String digits = constraint == null ? "" : constraint.toString().replaceAll("\\D", "");
			List<ContactInfo> result = new ArrayList<ContactInfo>();
			for (ContactInfo info : mAllInfos) {
				if (digits.length() == 0 || matches(info, digits)) {
					result.add(info);
				}
			}
			FilterResults results = new FilterResults();
			results.values = result;
			results.count = result.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mInfos = (List<ContactInfo>) results.values;
			notifyDataSetChanged();
			if (mCallback != null) {
				mCallback.state(results.count > 0);
			}
		}
	}

	private static class ViewHolder {
		TextView name;
		TextView py;
		TextView number;
		View next;
	}
}
