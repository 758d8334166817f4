package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.core.IDObject;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * A look range (all, subordinates, me)
 */
public class LookType extends IDObject{
	
	private static final long serialVersionUID = 1L;
	
	public static class AllLookType extends LookType{
		private static final long serialVersionUID = 1L;
		public AllLookType(){
			super("look_type_all", WUtils.getString(R.string.all));
		}
		
		@Override
		public boolean isAll() {
			return true;
		}
	}
	
	public static class SubordinateLookType extends LookType{
		private static final long serialVersionUID = 1L;
		public SubordinateLookType(){
			super("look_type_sub", WUtils.getString(R.string.subordinate));
		}
		
		@Override
		public boolean isSubordinate() {
			return true;
		}
	}
	
	public static class SubordinateAndMeLookType extends SubordinateLookType{
		private static final long serialVersionUID = 1L;
		public SubordinateAndMeLookType(){
			setId("look_type_sub_me");
			setName(WUtils.getString(R.string.all));
		}
		
		@Override
		public boolean isContainMe() {
			return true;
		}
	}
	
	public static class MeLookType extends LookType{
		private static final long serialVersionUID = 1L;
		public MeLookType(){
			super("look_type_me", WUtils.getString(R.string.me));
		}
		
		@Override
		public boolean isContainMe() {
			return true;
		}
	}
	
	private String mName;
	private String mHttpValue;
	protected Class<?> mStaffClass;
	
	public LookType(String id,String name){
		super(id);
		mName = name;
	}
	
	public String getName(){
		return mName;
	}
	
	public LookType setName(String name){
		mName = name;
		return this;
	}
	
	public String getHttpValue(){
		return mHttpValue;
	}
	
	public LookType setHttpValue(String httpValue){
		mHttpValue = httpValue;
		return this;
	}
	
	/**
	 * The user chooser
	 */
	public LookType setStaffClass(Class<?> cls){
		mStaffClass = cls;
		return this;
	}
	
	public boolean isAll(){
		return false;
	}
	
	public boolean isSubordinate(){
		return false;
	}
	
	/**
	 * Whether the range holds the user's own records (subclasses say so)
	 */
	public boolean isContainMe(){
		return false;
	}
}
