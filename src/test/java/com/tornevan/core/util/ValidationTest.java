package com.tornevan.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The input rules the profile, device-name, lock-code, sign-in and hardware screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValidationTest {

    @Test
    public void profileAndDeviceNames() {
        assertEquals(Validation.Error.OK, Validation.validateName("Ana"));
        assertEquals(Validation.Error.EMPTY, Validation.checkName(""));
        assertEquals(Validation.Error.TOO_LONG, Validation.checkName("x".repeat(33)));
        assertEquals(Validation.Error.INVALID_CHARACTERS, Validation.checkName("An\na"));
        assertEquals(Validation.Error.OK, Validation.validateDeviceName("x".repeat(40)));
    }

    @Test
    public void lockCodeIsFourDigits() {
        assertTrue(Validation.isValidLockCode("0427"));
        assertFalse(Validation.isValidLockCode("427"));
        assertFalse(Validation.isValidLockCode("04a7"));
    }

    @Test
    public void emailAndHardwareId() {
        assertTrue(Validation.isValidEmail("parent@example.com"));
        assertFalse(Validation.isValidEmail("parent@"));
        assertTrue(Validation.isValidCuuid("a0b1c2d3e4f5"));
        assertFalse(Validation.isValidCuuid("a0:b1:c2:d3:e4:f5"));
    }
}
