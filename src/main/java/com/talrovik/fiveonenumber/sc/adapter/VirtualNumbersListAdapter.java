/*
 * Shows a window of virtual numbers, items firstPos through endPos inclusive of the full list,
 * with each number grouped for reading and its area in parentheses. setPosition chooses the window
 * and must be called before the list is drawn or measured, because getCount and getView both
 * depend on those bounds.
 */
package com.talrovik.fiveonenumber.sc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.List;

public class VirtualNumbersListAdapter extends MyBaseAdapter<VirtualPhone> {

    private static final int NUMBER_COUNT_PER_PAGE = 5;

    private int firstPos;
    private int endPos;
    private int page;

    public VirtualNumbersListAdapter(Context context, List<VirtualPhone> data, int resource) {
        super(context, data, resource);
    }

    @Override
    public int getCount() {
        // For example, setPosition(5, 9) gives 5 rows, while an empty list gives 0 whatever the
        // bounds.
        return listData.isEmpty() ? 0 : endPos - firstPos + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Adapter positions start at 0, so they are shifted into the window, and row 0 shows item
        // firstPos.
        position = position + firstPos;

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = listContainer.inflate(itemViewResource, null);
            viewHolder = new ViewHolder();
            viewHolder.number = (TextView) convertView.findViewById(R.id.item_51_numbers_number);
            viewHolder.area = (TextView) convertView.findViewById(R.id.item_51_numbers_area);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String number = getItem(position).getVirtualPhone();
        String area = getItem(position).getAreaName();

        // Only 11-digit numbers are grouped, so 12345678901 becomes 123 4567 8901; numbers of
        // other lengths are shown as given.
        if (number.length() == 11) {
            number = number.substring(0, 3) + " " + number.substring(3, 7) + " "+ number.substring(7, 11);
        }

        viewHolder.number.setText(number);

        if (StringUtil.isEmpty(area)) {
            viewHolder.area.setText("");
        } else {
            viewHolder.area.setText("(" + area + ")");
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView number;
        public TextView area;
    }
    public void setPosition(int firspos, int endpos) {
        firstPos = firspos;
        endPos = endpos;
    }
    /**
     * 自定义listView的布局，让ListView不出现滚动条
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(int firspos, int endpos, ListView listView) {
        // Measures a freshly inflated row for each item in the window and sizes the list to their
        // sum plus the dividers between them; five 100 px rows with 2 px dividers give 504 px.
        int totalHeight = 0;
        for (int i = 0; i < endPos - firstPos + 1; i++) {
            View listItem = getView(i, null, listView);
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (endPos - firstPos + 1 - 1));
        listView.setLayoutParams(params);
    }
}
