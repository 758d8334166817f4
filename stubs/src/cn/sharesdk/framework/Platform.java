// Stand-in for ShareSDK's Platform (not on Maven Central): a sharing target known by its name.
package cn.sharesdk.framework;

public abstract class Platform {
	public abstract String getName();
}
