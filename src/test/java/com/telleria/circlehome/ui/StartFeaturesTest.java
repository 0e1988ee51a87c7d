package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telleria.circlehome.focustime.ui.FocusTimeSummaryActivity;
import com.telleria.circlehome.utils.FeatureHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.StandInHost;

/** The remote feature flags cannot be fetched here, so each feature keeps its local default. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartFeaturesTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void focusTimeStaysOnAfterStart() {
        Activity splash = Device.launch();
        assertTrue(FeatureHelper.startFeature(Device.application(), "com.telleria.circlehome.ACTION_START_FOCUSTIME"));
        assertEquals(FocusTimeSummaryActivity.class, Device.follow(splash).getClass());
    }
}
