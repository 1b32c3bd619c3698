package com.talrovik.fiveonenumber.sc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field for a phone number or a contact name. Layouts name this class so that the
 * screens' @ViewAnnotation fields typed TelEditText match it exactly; callers format the number
 * themselves (StringUtil.genericPhone / dealNumber).
 */
public class TelEditText extends EditText {

	public TelEditText(Context context) {
		super(context);
	}

	public TelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TelEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
