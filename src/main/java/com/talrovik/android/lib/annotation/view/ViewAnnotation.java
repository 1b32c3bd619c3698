/*
 * Marks a field for view injection: id names the view to find, and each string names a handler for
 * one event, with empty meaning none; runtime retention lets reflection read it.
 */
package com.talrovik.android.lib.annotation.view;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义注解接口 
 */ 
 
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewAnnotation { 
    
	public int id(); 
	public String onClick() default ""; 
	public String onLongClick() default "";
	public String onTouchClick() default "";
	public String onCheckedChange() default "";
	public String onItemClick() default "";
	public String onItemLongClick() default "";
	
}
