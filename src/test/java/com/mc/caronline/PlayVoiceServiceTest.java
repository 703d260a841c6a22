package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.mc.caronline.service.PlayVoiceService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The voice service speaks the name of the place at the given position. */
public class PlayVoiceServiceTest extends AppRun {

	@Test
	public void speaksThePlaceOfTheCar() {
		Intent intent = new Intent(app, PlayVoiceService.class).putExtra("lng", 114.0579).putExtra("lat", 22.5431);
		Robolectric.buildService(PlayVoiceService.class, intent).create().startCommand(0, 1);
		waitFor("the speech engine", () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The host's engine does not report being ready by itself.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("深圳市南山区科技园", tts.getLastSpokenText());
	}
}
