/*
 * Checks that Gallery.refresh passes the given image path to the media scanner, read back from the
 * paths Robolectric's shadow records.
 */
package com.calranor.jd.refreshgallery;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Test
    public void refreshHandsTheImageToTheMediaScanner() {
        Context context = RuntimeEnvironment.getApplication();
        Gallery.refresh(context, "/sdcard/Pictures/dance.png");
        // List.copyOf makes the recorded paths a list, so equality checks both order and content.
        assertEquals(List.of("/sdcard/Pictures/dance.png"), List.copyOf(ShadowMediaScannerConnection.getSavedPaths()));
    }
}
