/*
 * Fills the still-null fields of an object with views found by the id in each field's
 * ViewAnnotation, then attaches the listeners that the annotation's handler strings name.
 * initAnnotation stores the target object and root view in the shared singleton and walks the
 * fields. For each field it calls findView and, when a view was injected, calls setListener once
 * per ViewEvent. Both helpers read the stored target, so they work only after initAnnotation sets
 * it, and each call replaces the stored pair.
 */
package com.talrovik.android.lib.annotation.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import java.lang.reflect.Field;

public class AnnotationUtil {
	
	private Object parentObj;
	private View parentView;

	private AnnotationUtil(){
		
	}
	
	/**
	 * Returns the single instance, which the holder class creates once when it is first loaded,
	 * with no explicit locking.
	 */
	public static final AnnotationUtil getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	public void initAnnotation(Object parentObj, View view) {
		this.parentObj = parentObj;
		this.parentView = view;
		if (this.parentObj == null || this.parentView == null) {
			return;
		}

		// getDeclaredFields covers only the runtime class, not its superclasses; setAccessible
		// lets private fields be read and written.
		Field[] fields = this.parentObj.getClass().getDeclaredFields();
		// The try wraps the whole loop, so an access failure stops the scan of the fields that
		// remain.
		try {
			for (Field field : fields) {
				field.setAccessible(true);
				if (field.get(this.parentObj) == null) {
					// 如果控件没有被赋值,则寻找是否有注解
					ViewAnnotation annotation = field
							.getAnnotation(ViewAnnotation.class);
					if (annotation != null) {
						// Listeners are attached only after a view was injected, so a field whose
						// annotation id is 0 or negative gets neither a view nor listeners.
						if (findView(annotation, field)) {
							setListener(annotation.onClick(), field,
									ViewEvent.CLICK);
							setListener(annotation.onLongClick(), field,
									ViewEvent.LONG_CLICK);
							setListener(annotation.onTouchClick(), field,
									ViewEvent.TOUCH_CLICK);
							setListener(annotation.onCheckedChange(), field,
									ViewEvent.CHECKED_CHANGE);
							setListener(annotation.onItemClick(), field,
									ViewEvent.ITEM_CLICK);
							setListener(annotation.onItemLongClick(), field,
									ViewEvent.ITEM_LONG_CLICK);
						}
					}
				}

			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private boolean findView(ViewAnnotation annotation, Field field)
			throws IllegalArgumentException, IllegalAccessException {
		boolean found = false;
		// Example: id 0 skips the lookup and returns false. For a positive id, the found view's
		// runtime class must equal the field's declared type exactly, so a missing view or a
		// subclass of the declared type throws InjectException.
		if (annotation != null && annotation.id() > 0) {
			View v = this.parentView.findViewById(annotation.id());
			if (v == null || !field.getType().equals(v.getClass())) {
				throw new InjectException("类：" + this.parentObj.getClass().getSimpleName()
						+ " (或其子类)的字段( " + field.getName() + ") 的类型("
						+ field.getType() + ")与实际类型()不符！");
			} else {
				field.set(this.parentObj, v);
				found = true;
			}
		}

		return found;
	}

	private void setListener(String eventName, Field f, ViewEvent eventType)
			throws IllegalAccessException, IllegalArgumentException {
		// An empty handler name, the annotation's default, means no listener for this event.
		if (eventName.length() < 1) {
			return;
		}
		Object fObj = f.get(this.parentObj);
		switch (eventType) {
		case CLICK:
			if (fObj != null && fObj instanceof View) {
				((View) fObj).setOnClickListener(new ViewEventListener(
						this.parentObj).click(eventName));
			}
			break;
		case LONG_CLICK:
			if (fObj != null && fObj instanceof View) {
				((View) fObj).setOnLongClickListener(new ViewEventListener(
						this.parentObj).longClick(eventName));
			}
			break;
		case TOUCH_CLICK:
			if (fObj != null && fObj instanceof View) {
				((View) fObj).setOnTouchListener(new ViewEventListener(
						this.parentObj).touch(eventName));
			}
			break;
		case CHECKED_CHANGE:
			// CompoundButton is tried before RadioGroup; other view types get no checked-change
			// listener and raise no error.
			if (fObj != null && fObj instanceof CompoundButton) {
				((CompoundButton) fObj)
						.setOnCheckedChangeListener(new ViewEventListener(
								this.parentObj).checkedChange(eventName));
			} else if (fObj != null && fObj instanceof RadioGroup) {
				((RadioGroup) fObj)
						.setOnCheckedChangeListener(new ViewEventListener(
								this.parentObj).checkedChange(eventName));
			}

			break;
		case ITEM_CLICK:
			if (fObj != null && fObj instanceof AdapterView) {
				((AdapterView<?>) fObj)
						.setOnItemClickListener(new ViewEventListener(
								this.parentObj).itemClick(eventName));
			}
			break;
		case ITEM_LONG_CLICK:
			if (fObj != null && fObj instanceof AdapterView) {
				((AdapterView<?>) fObj)
						.setOnItemLongClickListener(new ViewEventListener(
								this.parentObj).itemLongClick(eventName));
			}
			break;
		default:
			break;

		}
	}
	
	private static final class SingletonHolder {
		private static final AnnotationUtil INSTANCE = new AnnotationUtil();
	}

}
