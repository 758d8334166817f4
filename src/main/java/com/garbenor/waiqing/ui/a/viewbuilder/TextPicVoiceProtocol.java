package com.garbenor.waiqing.ui.a.viewbuilder;

import com.garbenor.waiqing.ui.a.voice.Voice;

import java.util.List;

/**
 * An item with text, a voice message and photo urls (shown by TextPicVoiceViewUpdater).
 */
public interface TextPicVoiceProtocol {
	public String getContent();

	public Voice getVoice();

	public List<String> getPics();
}
