/*
 * Presents platform entries as an expandable list. Each group shows a title, an icon and an up or
 * down arrow, and has exactly one child holding an instruction image and a settings button.
 * Pressing the button starts that entry's settings activity by explicit package and class name,
 * passing this app's package name as an extra. Child rows are not selectable, so only the button
 * reacts.
 */
package com.talrovik.fiveonenumber.sc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.model.PlatformInfo;

import java.util.List;

public class PermissionExpandableAdapter extends BaseExpandableListAdapter {
    LayoutInflater mInflater;
    Context mContext;
    List<PlatformInfo> infos;

    public PermissionExpandableAdapter(Context context, List<PlatformInfo> datas) {
        this.mContext = context;
        this.infos = datas;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        return infos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has one child, and getChild returns the same PlatformInfo as its group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return infos.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return infos.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves, so they stay stable only while the list is not
        // reordered.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so no state carries
        // over between groups.
        View group = mInflater.inflate(R.layout.adapter_permission_setting_guide_item_group, null);
        TextView name = (TextView) group.findViewById(R.id.permission_setting_guide_item_tv_name);
        ImageView icon = (ImageView) group.findViewById(R.id.permission_setting_guide_item_iv_icon);
        ImageView arrow = (ImageView) group.findViewById(R.id.permission_setting_guide_item_iv_arrow);
        name.setText(infos.get(groupPosition).title);
        icon.setBackgroundResource(infos.get(groupPosition).resId);
        if (isExpanded) {
            arrow.setBackgroundResource(R.drawable.ic_arrow_up);
        } else {
            arrow.setBackgroundResource(R.drawable.ic_arrow_down);
        }
        return group;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View child = mInflater.inflate(R.layout.adapter_permission_setting_guide_item_child, null);
        ImageView info = (ImageView) child.findViewById(R.id.permission_setting_guide_item_iv_info);
        Button btnSetting = (Button) child.findViewById(R.id.permission_setting_guide_item_btn_setting);
        // The entry is stored on the button, so the click code reads it from the view instead of
        // capturing the group position.
        btnSetting.setTag(infos.get(groupPosition));
        BitmapFactory.decodeResource(mContext.getResources(), infos.get(groupPosition).resInfoId);
        info.setBackgroundResource(infos.get(groupPosition).resInfoId);
        btnSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlatformInfo info = (PlatformInfo) v.getTag();
                enterSetting(info);
            }
        });
        return child;
    }

    void enterSetting(PlatformInfo info) {
        try {
            Intent intent = new Intent();
            // If the package or activity is absent or can't be started, startActivity throws and
            // control moves to the catch block.
            intent.setClassName(info.pkg, info.activity);
            intent.putExtra("extra_pkgname", mContext.getPackageName());
            mContext.startActivity(intent);
        } catch (Exception e) {
            // For this one entry, a second, fixed activity class in the same package is tried. For
            // any other entry the failure is only printed, and nothing is shown to the user.
            if (info == PlatformInfo.SAFE_HUAWEI) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(info.pkg, "com.huawei.systemmanager.mainscreen.MainScreenActivity");
                    intent.putExtra("extra_pkgname", mContext.getPackageName());
                    mContext.startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }

        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
