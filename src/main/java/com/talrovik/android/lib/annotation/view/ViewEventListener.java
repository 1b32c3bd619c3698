package com.talrovik.android.lib.annotation.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One listener for every event kind that AnnotationUtil binds. Each builder method stores the
 * name of a handler on the holder and returns this listener. When the event fires, the handler
 * with that name and the event's parameter types is looked up among the methods the holder's
 * class (or one of its superclasses) declares, so package-private and private handlers are found
 * and an overload with other parameters is never picked.
 * <ul>
 * <li>click: void name(View)</li>
 * <li>longClick: boolean name(View)</li>
 * <li>touch: boolean name(View, MotionEvent)</li>
 * <li>checkedChange: name(CompoundButton, boolean) or name(RadioGroup, int)</li>
 * <li>itemClick: name(AdapterView, View, int, long)</li>
 * <li>itemLongClick: boolean name(AdapterView, View, int, long)</li>
 * </ul>
 * A handler of a boolean event that returns no Boolean counts as false.
 */
public class ViewEventListener implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private Object handler;

	private String clickMethod;
	private String longClickMethod;
	private String touchMethod;
	private String checkedChangeMethod;
	private String itemClickMethod;
	private String itemLongClickMethod;

	public ViewEventListener(Object handler) {
		this.handler = handler;
	}

	public ViewEventListener click(String methodName) {
		this.clickMethod = methodName;
		return this;
	}

	public ViewEventListener longClick(String methodName) {
		this.longClickMethod = methodName;
		return this;
	}

	public ViewEventListener touch(String methodName) {
		this.touchMethod = methodName;
		return this;
	}

	public ViewEventListener checkedChange(String methodName) {
		this.checkedChangeMethod = methodName;
		return this;
	}

	public ViewEventListener itemClick(String methodName) {
		this.itemClickMethod = methodName;
		return this;
	}

	public ViewEventListener itemLongClick(String methodName) {
		this.itemLongClickMethod = methodName;
		return this;
	}

	@Override
	public void onClick(View v) {
		invoke(clickMethod, new Class<?>[] { View.class }, v);
	}

	@Override
	public boolean onLongClick(View v) {
		return isTrue(invoke(longClickMethod, new Class<?>[] { View.class }, v));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return isTrue(invoke(touchMethod, new Class<?>[] { View.class,
				MotionEvent.class }, v, event));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		invoke(checkedChangeMethod, new Class<?>[] { CompoundButton.class,
				boolean.class }, buttonView, isChecked);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		invoke(checkedChangeMethod, new Class<?>[] { RadioGroup.class,
				int.class }, group, checkedId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		invoke(itemClickMethod, new Class<?>[] { AdapterView.class,
				View.class, int.class, long.class }, parent, view, position, id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return isTrue(invoke(itemLongClickMethod, new Class<?>[] {
				AdapterView.class, View.class, int.class, long.class }, parent,
				view, position, id));
	}

	private static boolean isTrue(Object result) {
		return result instanceof Boolean && (Boolean) result;
	}

	/**
	 * Calls the named handler on the holder and returns its result. A missing handler throws
	 * InjectException; an exception thrown by the handler is passed on unwrapped.
	 */
	private Object invoke(String methodName, Class<?>[] paramTypes,
			Object... args) {
		if (handler == null || methodName == null || methodName.length() < 1) {
			return null;
		}
		Method method = findMethod(handler.getClass(), methodName, paramTypes);
		if (method == null) {
			throw new InjectException("类：" + handler.getClass().getSimpleName()
					+ " 中找不到事件方法 " + methodName + "！");
		}
		try {
			method.setAccessible(true);
			return method.invoke(handler, args);
		} catch (IllegalAccessException e) {
			throw new InjectException("无法调用方法 " + methodName + "：" + e.getMessage());
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}

	private static Method findMethod(Class<?> clazz, String methodName,
			Class<?>[] paramTypes) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(methodName, paramTypes);
			} catch (NoSuchMethodException e) {
				// Not declared here; the superclass is searched next.
			}
		}
		return null;
	}

}
