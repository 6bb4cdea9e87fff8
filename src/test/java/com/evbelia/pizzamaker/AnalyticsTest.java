/*
 * Checks that the host's startup depends on the device locale. Under a German locale, crash
 * reporting (Fabric) and Flurry stay off and Chartboost data collection is restricted. Under a US
 * locale, all three start without that restriction.
 */
package com.evbelia.pizzamaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.Phone;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Before
    public void nothingStarted() {
        // Fabric and FlurryAgent keep this state in statics, so it is reset before each test to
        // stop one test's startup leaking into the next.
        Fabric.initialized = false;
        FlurryAgent.apiKey = null;
    }

    /**
     * The qualifiers set the locale that Robolectric gives the activity, here German in Germany.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void euCountryStartsNoCrashReportsOrFlurryAndRestrictsChartboost() {
        new Phone();
        assertFalse(Fabric.isInitialized());
        assertNull(FlurryAgent.apiKey);
        assertTrue(Chartboost.dataCollectionRestricted);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void otherCountryStartsThem() {
        new Phone();
        assertTrue(Fabric.isInitialized());
        assertEquals("flurry-key-placeholder", FlurryAgent.apiKey);
        assertFalse(Chartboost.dataCollectionRestricted);
    }
}
