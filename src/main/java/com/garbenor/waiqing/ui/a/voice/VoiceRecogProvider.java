package com.garbenor.waiqing.ui.a.voice;

import android.widget.EditText;

import com.garbenor.waiqing.adapter.InfoItemAdapter;

/**
 * Turns speech into text for a fill item: the recognised text is inserted into the item's edit
 * field at the cursor.
 */
public interface VoiceRecogProvider {
	public void startVoiceRecog(InfoItemAdapter.InfoItem item, EditText editText);

	public void stopVoiceRecog();

	public boolean isVoiceRecoging(InfoItemAdapter.InfoItem item);
}
