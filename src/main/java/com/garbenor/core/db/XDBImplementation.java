package com.garbenor.core.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a class stored in XDB: only its fields marked {@link XDBAnnotation#extField()} get columns;
 * without it every plain field does.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XDBImplementation {
	boolean extField() default false;
}
