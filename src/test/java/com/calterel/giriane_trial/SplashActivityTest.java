/*
 * Checks the splash screen: after four seconds of looper time its splash view carries an
 * animation, it has started MainActivity and it is finishing.
 */
package com.calterel.giriane_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void fadesOutThenOpensThePlayer() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Four seconds lets the timed work run, so both the fade and the start of MainActivity
		// have happened before the checks.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNotNull(splash.findViewById(R.id.splash).getAnimation());
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
