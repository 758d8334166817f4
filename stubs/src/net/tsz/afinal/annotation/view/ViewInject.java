// Stand-in for afinal's @ViewInject (not on Maven Central): names a view by its id name and, optionally,
// a method(View) that its clicks call. Read by FinalActivity.initInjectedView.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	String idString() default "";
	String click() default "";
}
