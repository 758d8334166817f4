package com.garbenor.common.voice;

public interface VoicePath {
	public String getVoiceFilePath();
}
