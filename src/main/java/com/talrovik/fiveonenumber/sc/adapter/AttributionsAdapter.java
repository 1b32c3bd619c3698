/*
 * Binds a list of Area records to rows that show only each area's name. It reuses recycled row
 * views through a holder stored in the view's tag, so the text view lookup runs once per inflated
 * row.
 */
package com.talrovik.fiveonenumber.sc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.model.Area;

import java.util.List;

public class AttributionsAdapter extends MyBaseAdapter<Area> {

    public AttributionsAdapter(Context context, List<Area> data, int resource) {
        super(context, data, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // A new row is inflated from the layout id given to the constructor only when the list
            // has no recycled view to hand back.
            convertView = listContainer.inflate(itemViewResource, null);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.tv_item_attribution);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String area = getItem(position).getAreaName();
        viewHolder.text.setText(area);
        return convertView;
    }

    static class ViewHolder {
        public TextView text;
    }

}
