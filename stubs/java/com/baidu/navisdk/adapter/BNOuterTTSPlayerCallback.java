// Stand-in for the navigation SDK's interface BNOuterTTSPlayerCallback: a speech player the app may hand to the navigator.
package com.baidu.navisdk.adapter;

public interface BNOuterTTSPlayerCallback
{
	void initTTSPlayer();

	void releaseTTSPlayer();

	int playTTSText(String speech, int bPreempt);

	void pauseTTS();

	void resumeTTS();

	void stopTTS();

	int getTTSState();

	void phoneCalling();

	void phoneHangUp();
}
