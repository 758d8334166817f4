package com.garbenor.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON keys that hold the id of a class built by JsonParseUtils, in order of preference,
 * separated by commas (default "id").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonImplementation {
	String idJsonKey() default "id";
}
