package com.calranor.playground.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calranor.playground.presentation.authentication.LandingView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PlaygroundManager's entry points and the flow dialog's common behaviour. */
@RunWith(RobolectricTestRunner.class)
public class PlaygroundManagerTest {
    private FlowDriver driver;

    @After
    public void tearDown() {
        if (driver != null) driver.uninit();
    }

    @Test
    public void launchShowsLandingAndCloses() {
        driver = new FlowDriver();
        driver.launch();
        assertNotNull(driver.dialog());
        assertTrue(driver.screen() instanceof LandingView);
        driver.click(R.id.close_button);
        assertNull(driver.dialog());
    }
}
