/*
 * Displays the messages of one conversation as chat bubbles. Type 1 is placed on the left with the
 * received background, and every other type on the right with the sent background. Long-pressing a
 * bubble hides the soft keyboard and opens a bottom pop-up offering copy, forward and delete.
 * Forward hands the body to the activity's callback, while delete goes through MessageService and,
 * on success, broadcasts an update action. One SelectPopWindow per adapter is reused for every
 * pop-up, with its content view rebuilt on each long press.
 */
package com.talrovik.fiveonenumber.sc.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.activity.MessageDetailActivity;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.dialog.SelectPopWindow;
import com.talrovik.fiveonenumber.sc.model.Message;
import com.talrovik.fiveonenumber.sc.service.ICommonCallback;
import com.talrovik.fiveonenumber.sc.service.MessageService;
import com.talrovik.fiveonenumber.sc.util.DateFormat;

import java.util.List;

public class MessageDetailAdapter extends MyBaseAdapter<Message> {

    /**
     * Receives the message body when forward is chosen; only the three-argument constructor sets
     * it.
     */
    private MessageDetailActivity.ICallBack mCallback;
    SelectPopWindow mSelectPopWindow;

    public MessageDetailAdapter(Activity context, List<Message> data, MessageDetailActivity.ICallBack callback) {
        this(context, data);
        mCallback = callback;
        mSelectPopWindow = new SelectPopWindow(context);
    }

    public MessageDetailAdapter(Activity context, List<Message> data) {
        super(context, data);
        mSelectPopWindow = new SelectPopWindow(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            // Every row inflates the same layout, so whether a bubble reads as sent or received
            // comes only from the gravity and background set below.
            convertView = listContainer.inflate(R.layout.adapter_msg_detail_item_send, null);
            mHolder.llParent = (LinearLayout) convertView.findViewById(R.id.msg_detail_item_parent);
            mHolder.layout = (LinearLayout) convertView.findViewById(R.id.msg_detail_item_layout);
            mHolder.tvDate = (TextView) convertView.findViewById(R.id.msg_detail_item_time);
            mHolder.tvBody = (TextView) convertView.findViewById(R.id.msg_detail_item_content);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        Message msg = listData.get(position);
        // Both gravity and background are set on each bind, because a recycled row still carries
        // the previous message's look.
        if (msg.getType() == 1) {
            mHolder.llParent.setGravity(Gravity.LEFT);
            mHolder.layout.setBackgroundResource(R.drawable.ic_msg_record_receive);
        } else {
            mHolder.llParent.setGravity(Gravity.RIGHT);
            mHolder.layout.setBackgroundResource(R.drawable.ic_msg_record_sent);
        }
        mHolder.tvBody.setText(msg.getBody());
        mHolder.tvDate.setText(DateFormat.format(msg.getDate(), "MM月dd日 HH:mm"));
        // The position is stored in the bubble's tag and re-stored on every bind. A long press
        // therefore resolves, at press time, to the message the bubble currently shows.
        mHolder.layout.setTag(position);
        mHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showFuncOption(listData.get((Integer) v.getTag()));
                return false;
            }
        });
        return convertView;
    }

    void showFuncOption(final Message msg) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button, close included, dismisses the pop-up first. Close has no case in
                // the switch, so it does nothing more.
                mSelectPopWindow.dismiss();
                switch (v.getId()) {
                case R.id.msg_detail_function_ll_copy:
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // A null label is passed, so only the body text reaches the clipboard, as
                    // plain text.
                    cm.setPrimaryClip(ClipData.newPlainText(null, msg.getBody()));
                    CustomizeToast.show(context, "复制成功", 1);
                    break;
                case R.id.msg_detail_function_ll_forward:
                    mCallback.callback(msg.getBody());
                    break;
                case R.id.msg_detail_function_ll_delete:
                    new MessageService(context).deleteById(msg.getId(), new ICommonCallback<Boolean>() {
                        @Override
                        public void callback(State mstate, Boolean msg) {
                            if (mstate == State.SUCCESS) {
                                // The list held here is not changed directly. The broadcast
                                // carries no extras, so any receiver has to reload the data
                                // itself.
                                context.sendBroadcast(new Intent("upate_msg_data"));
                                CustomizeToast.show(context, mstate.getMsg(), 1);
                            } else {
                                CustomizeToast.show(context, mstate.getMsg(), 1);
                            }
                        }
                    });
                    break;
                }
            }
        };
        // The pop-up layout is inflated anew on each long press, so its listeners act on the
        // message captured by this call.
        View rootView = LayoutInflater.from(context).inflate(R.layout.popwindow_msg_detail_function, null);
        rootView.findViewById(R.id.msg_detail_function_btn_close).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.msg_detail_function_ll_copy).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.msg_detail_function_ll_delete).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.msg_detail_function_ll_forward).setOnClickListener(onClickListener);
        mSelectPopWindow.setContentView(rootView);
        // The pop-up is anchored at the bottom of the activity's decor view with no offset, which
        // is why the context must be an Activity.
        mSelectPopWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    static class ViewHolder {
        LinearLayout llParent;
        LinearLayout layout;
        TextView tvDate;
        TextView tvBody;
    }

}
