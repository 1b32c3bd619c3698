/*
 * Lists phone contacts in the order given, showing a cleaned-up display name on each row. A
 * section header appears only on the first row of each run of equal upper-cased sort keys. Each
 * row is compared with the row directly above it, so the list must already be sorted by sort key
 * for each letter to form a single group. updateListView swaps in a whole new list and refreshes.
 */
package com.talrovik.fiveonenumber.sc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    private List<PhoneContact> list;
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;
    private LayoutInflater inflater;
    private Context ctx;

    public ContactListAdapter(Context context, List<PhoneContact> list) {
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[list.size()];
    }

    public void updateListView(List<PhoneContact> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, such as one passed to updateListView, is reported as empty instead of
        // failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the entry from the backing list without calling notifyDataSetChanged, so the caller
     * must trigger the refresh.
     */
    public void remove(int position) {
        list.remove(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_contacts_item, null);
            holder = new ViewHolder();
            holder.contact_group_title = (TextView) convertView.findViewById(R.id.contacts_tv_group_title);
            holder.contact_name = (TextView) convertView.findViewById(R.id.contacts_tv_item_name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhoneContact result = list.get(position);
        String name = result.getDesplayName();
        holder.contact_name.setText(StringUtil.dealName(name));
        // 当前汉语拼音首字母
        String currentStr = list.get(position).getSortKey().toUpperCase();
        // 上一个汉语拼音首字母，如果不存在为" "
        String previewStr = (position - 1) >= 0 ? list.get(position - 1).getSortKey() : " ";
        previewStr = previewStr.toUpperCase();

        // Example: keys a, A, b give headers on rows 0 and 2 only, because case is ignored. At
        // position 0 the previous key is a single space, so the first row shows a header unless
        // its own key is also a space.
        if (!previewStr.equals(currentStr)) {
            holder.contact_group_title.setVisibility(View.VISIBLE);
            holder.contact_group_title.setText(currentStr);
        } else {
            // GONE removes the header's space entirely. It must be set explicitly because a
            // recycled row may still have its header visible.
            holder.contact_group_title.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView contact_group_title;
        public TextView contact_name;

    }

}
