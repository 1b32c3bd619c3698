package com.talrovik.fiveonenumber.sc.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talrovik.android.lib.annotation.view.AnnotationUtil;

/**
 * Base of the main screen's tab fragments. The @ViewAnnotation fields (with their handlers) are
 * filled from the view that onCreateView returned, before onActivityCreated runs.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AnnotationUtil.getInstance().initAnnotation(this, view);
	}

}
