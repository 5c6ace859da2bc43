/*
 * Builds the splash activity under Robolectric and checks what it does over time. At first it
 * shows a white background and has started nothing; once the main looper is moved three seconds
 * ahead, it has started MainActivity and is finishing.
 */
package com.dordeno.yhzh.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import com.dordeno.yhzh.GameApplication;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
  @Test
  public void whiteSplashOpensGameAndFinishes() {
    // The rest of the test runs under this application class, so a different manifest application
    // would fail here first.
    assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    ViewGroup content = splash.findViewById(android.R.id.content);
    // Child 0 of the content frame is the view the splash set as its content, and its background
    // must be a plain ColorDrawable or the cast throws.
    assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
    assertNull(shadowOf(splash).getNextStartedActivity());

    // Runs every main-looper task due within the next 3 s. The splash's delayed hand-off must fall
    // inside that window, or the next line gets a null intent and throws.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(MainActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }
}
