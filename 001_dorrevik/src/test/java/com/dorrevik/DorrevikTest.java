/*
 * Checks that Dorrevik.getInstance keeps the first instance, its data and its app id until destroy
 * is called, and that a setup after destroy builds new ones.
 */
package com.dorrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.dorrevik.data.DorrevikData;
import com.dorrevik.data.UriHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DorrevikTest {

    @Test
    public void theFirstSetupStaysUntilDestroy() {
        Application context = RuntimeEnvironment.getApplication();
        Dorrevik first = Dorrevik.getInstance(context, "m1", "a1", "1", "k");
        DorrevikData data = Dorrevik.getDorrevikData();
        assertNotNull(data);
        // the SDK's own calls pass empty strings: they change nothing
        assertSame(first, Dorrevik.getInstance(context, "", "", "", ""));
        assertEquals("a1", UriHelper.appId);
        first.destroy();
        assertNull(Dorrevik.getDorrevikData());
        // After destroy, the new arguments take effect: a different instance, different data and
        // the app id a2.
        Dorrevik second = Dorrevik.getInstance(context, "m2", "a2", "1", "k");
        assertNotSame(first, second);
        assertNotSame(data, Dorrevik.getDorrevikData());
        assertEquals("a2", UriHelper.appId);
        // Destroyed again so that the SDK's statics do not carry over into other tests.
        second.destroy();
    }
}
