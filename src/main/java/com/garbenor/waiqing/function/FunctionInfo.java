package com.garbenor.waiqing.function;

/**
 * A workbench function: its name and icons, and the configuration that opens its screens.
 */
public class FunctionInfo{
	
	private int mNameId;
	private int mIcon;
	private int mFolderIcon;
	private FunctionConfiguration mFunctionConfiguration;
	
	public FunctionInfo(int nameId,int icon,int folderIcon,FunctionConfiguration configuration){
		mNameId = nameId;
		mIcon = icon;
		mFolderIcon = folderIcon;
		mFunctionConfiguration = configuration;
	}
	
	public String getId(){
		return mFunctionConfiguration.getFunId();
	}
	
	public int getNameId(){
		return mNameId;
	}
	
	public int getIcon(){
		return mIcon;
	}
	
	public int getFolderIcon(){
		return mFolderIcon;
	}
	
	public FunctionConfiguration getFunctionConfiguration(){
		return mFunctionConfiguration;
	}
	
	public Class<?> getStartActivityClass(){
		return mFunctionConfiguration.getStartActivityClass();
	}
}
