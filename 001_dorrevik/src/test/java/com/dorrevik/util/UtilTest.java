/*
 * Checks the sizing, phone-number, login-storage and digest helpers in Util under Robolectric,
 * where the screen qualifiers on each test set the display that the sizing helper measures.
 */
package com.dorrevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorrevik.to.UserTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "w460dp-h800dp-mdpi")
    public void sizesScaleFromTheDesignWidth() {
        // With a 460dp-wide portrait mdpi screen, a size of 230 comes back as 230, unchanged.
        assertEquals(230, Util.getInt(mContext, 230));
    }

    @Test
    @Config(qualifiers = "w920dp-h460dp-mdpi")
    public void theShorterSideCountsInLandscape() {
        // In this 920x460 landscape screen the 460dp height is the side that counts, so 460 maps
        // to 460 here as well, and isProt reports false.
        assertEquals(460, Util.getInt(mContext, 460));
        assertFalse(Util.isProt(mContext));
    }

    @Test
    public void phonesAreElevenDigitsFromOne() {
        // Only an 11-digit string starting with 1 passes; a wrong first digit, ten digits or null
        // all fail.
        assertTrue(Util.isPhone("13812345678"));
        assertFalse(Util.isPhone("23812345678"));
        assertFalse(Util.isPhone("1381234567"));
        assertFalse(Util.isPhone(null));
    }

    @Test
    public void theLoggedInUserIsKeptAndReadBack() {
        // Each test starts with an empty store, so no user is read back and nobody counts as
        // logged in.
        assertNull(Util.getUserTO(mContext));
        assertFalse(Util.isLogined(mContext));
        UserTO user = new UserTO();
        user.mid = 42;
        user.token = "t";
        user.isPayPassword = true;
        Util.saveUser(mContext, user);
        UserTO back = Util.getUserTO(mContext);
        assertEquals(42, back.mid);
        assertEquals("t", back.token);
        assertTrue(back.isPayPassword);
        // The digest comes back as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.md5("abc"));
    }
}
