/*
 * Checks that isHiCarEnabled reads the same stored agreement flag that PreferenceUtils writes:
 * false in a fresh app, true right after hasAgreementKey is set to 1, with nothing else called
 * between.
 */
package com.obdelia.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdelia.hicar.HiCarMediaHelper;
import com.obdelia.letingsdk.core.SdkPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgreementPreferenceTest {

    @Test
    public void agreementAcceptedOnThePhoneEnablesTheCarSide() {
        assertFalse(HiCarMediaHelper.getInstance().isHiCarEnabled());
        PreferenceUtils.putValue(RuntimeEnvironment.getApplication(), SdkPreferences.hasAgreementKey, 1);
        assertTrue(HiCarMediaHelper.getInstance().isHiCarEnabled());
    }
}
