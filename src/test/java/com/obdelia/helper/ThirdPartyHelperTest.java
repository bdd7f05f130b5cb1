/*
 * Walks ThirdPartyHelper through a phone sign-in. PhoneLoginParser stores the parsed user in
 * MemoryStore under KEY_PHONELOGIN, and saveUserInfo makes that user the signed-in one. A second
 * save with true changes the profile, and setLogout clears the user. The steps share the
 * singleton's state, so they run in order within one test.
 */
package com.obdelia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.parser.PhoneLoginParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyHelperTest {

    @Test
    public void aPhoneSignInStaysUntilLogout() {
        ThirdPartyHelper helper = ThirdPartyHelper.getInstance();
        assertFalse(helper.isLoggedIn());
        // A minimal success reply with code 200 and openid u1, the value that getOpenId must then
        // return.
        new PhoneLoginParser().parse("{\"code\":\"200\",\"data\":{\"openid\":\"u1\",\"nickname\":\"N\",\"header_img\":\"h\"}}");
        helper.saveUserInfo(MemoryStore.get(HelperConstants.StorageKey.KEY_PHONELOGIN), false);
        assertTrue(helper.isLoggedIn());
        assertEquals("u1", helper.getOpenId());
        assertEquals(SdkTypes.Platform.PLATFORM_PHONE, helper.getPlatform());

        HelperConstants.PlayItem profile = helper.getUserInfo();
        profile.artist = "M";
        // Saving the edited profile with true changes the shown name and keeps the sign-in.
        helper.saveUserInfo(profile, true);
        assertEquals("M", helper.getUserName());
        assertTrue(helper.isLoggedIn());

        helper.setLogout(null, index -> { });
        assertFalse(helper.isLoggedIn());
        // After logout the open id is an empty string, not null.
        assertEquals("", helper.getOpenId());
    }
}
