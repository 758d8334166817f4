package com.garbenor.waiqing.ui.offline;

/**
 * One row of the offline data screen, keyed by its download path.
 */
public interface OfflineDataDownloadUIProvider {
	public CharSequence getName();
	
	public CharSequence getDialogName();
	
	public Class<?> getDownloadItemClass();
	
	public boolean isShowDialogItem();
}
