package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the Baidu map SDK's map view. It draws no map tiles: it is a plain view holding
 * its BaiduMap's markers as tappable labels, placed by position within the area shown.
 */
public class MapView extends FrameLayout {

	private final BaiduMap mMap;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** The plain view has no zoom controls to show or hide. */
	public void showZoomControls(boolean show) {
	}

	/** Nothing is rendered continuously, so there is nothing to resume. */
	public void onResume() {
	}

	/** Nothing is rendered continuously, so there is nothing to pause. */
	public void onPause() {
	}

	public void onDestroy() {
		removeAllViews();
	}

	void addMarkerView(final Marker marker) {
		TextView label = new TextView(getContext());
		label.setText(marker.getTitle());
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(0xFFC0392B);
		label.setPadding(8, 4, 8, 4);
		label.setTag(marker);
		label.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.onMarkerTapped(marker);
			}
		});
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		double[] span = mMap.getSpan();
		int width = right - left;
		int height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LatLng p = ((Marker) child.getTag()).getPosition();
			double fx = span == null ? 0.5 : fraction(p.longitude, span[1], span[3]);
			double fy = span == null ? 0.5 : 1 - fraction(p.latitude, span[0], span[2]);
			// A tenth of the view is kept free on every side so labels at the edge stay visible.
			int x = (int) (width * (0.1 + 0.8 * fx));
			int y = (int) (height * (0.1 + 0.8 * fy));
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(x - w / 2, y - h, x - w / 2 + w, y);
		}
	}

	private static double fraction(double value, double min, double max) {
		return max == min ? 0.5 : (value - min) / (max - min);
	}
}
