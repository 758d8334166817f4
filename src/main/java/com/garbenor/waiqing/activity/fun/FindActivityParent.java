package com.garbenor.waiqing.activity.fun;

import android.os.Bundle;

/**
 * A tab host that shows the find screen of its tabs in its sliding menu.
 */
public interface FindActivityParent{
	public void showFindActivity(Bundle bundle);
	
	public void addCache(Bundle bundle);
	
	public void findFinish();
}
