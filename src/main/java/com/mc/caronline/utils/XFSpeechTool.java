/*
 * Speaks text through the platform TextToSpeech engine, which is created on the first call and
 * shared by all later calls. The engine starts asynchronously, so speak stores the text in mText.
 * Its init callback speaks whatever mText holds at that moment. Until init succeeds, later calls
 * only replace mText, so just the last text is spoken. After a successful init each call speaks at
 * once, and QUEUE_FLUSH cuts off the speech in progress.
 */
package com.mc.caronline.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报，使用系统自带的TextToSpeech
 */
public class XFSpeechTool {

	private static TextToSpeech mTts = null;
	private static boolean mReady = false;
	/**
	 * Written on every call and read by the init callback; only the latest value survives until
	 * init ends.
	 */
	private static String mText = null;//初始化完成前要播报的文字

	public static void speak(Context context, String text) {
		mText = text;
		if (mTts == null) {
			mTts = new TextToSpeech(context.getApplicationContext(),
					new TextToSpeech.OnInitListener() {

						@Override
						public void onInit(int status) {
							// On a failed init mReady stays false while mTts is already set, so
							// later calls neither speak nor build a new engine.
							if (status == TextToSpeech.SUCCESS) {
								mReady = true;
								mTts.setLanguage(Locale.CHINA);
								mTts.speak(mText, TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					});
		} else if (mReady) {
			mTts.speak(mText, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

}
