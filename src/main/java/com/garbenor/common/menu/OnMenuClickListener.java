package com.garbenor.common.menu;

import android.app.Dialog;

public interface OnMenuClickListener {
	public void onMenuClicked(Dialog dialog, Menu menu);
}
