package com.garbenor.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How JsonParseUtils fills a field: jsonKey names the key (default: the field's name), listItem
 * the element class of a list (or the class to build), and buildItem builds the field from the
 * whole JSON object rather than from one key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonAnnotation {
	String jsonKey() default "";

	Class<?> listItem() default Object.class;

	boolean buildItem() default false;
}
