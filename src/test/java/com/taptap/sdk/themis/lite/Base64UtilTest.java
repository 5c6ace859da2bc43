/*
 * Checks that Base64Util.decode reads past a line break in its input and returns the decoded text.
 */
package com.taptap.sdk.themis.lite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64UtilTest {
  @Test
  public void decodesTextAcrossLineBreaks() {
    assertEquals("game:1", Base64Util.decode("Z2Ft\nZTox"));
  }
}
