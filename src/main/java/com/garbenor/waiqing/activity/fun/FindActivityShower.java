package com.garbenor.waiqing.activity.fun;

import android.os.Bundle;

/**
 * Opens the find (filter) screen of a list screen.
 */
public interface FindActivityShower{
	public void showFindActivity(Bundle bundle);
}
