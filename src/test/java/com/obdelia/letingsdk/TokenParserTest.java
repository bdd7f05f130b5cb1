/*
 * Checks that a token parsed by one TokenParser is read back through a second instance made
 * afterwards, so the parsed state is kept outside the instance. Validity follows expired_at, read
 * as seconds, and any non-200 reply clears it.
 */
package com.obdelia.letingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.obdelia.App;
import com.obdelia.letingsdk.parser.TokenParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenParserTest {

    @Test
    public void tokenIsValidUntilItsExpiryAndANon200ReplyClearsIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        long now = System.currentTimeMillis() / 1000;
        TokenParser parser = new TokenParser();
        assertTrue(parser.parse("{\"code\":\"200\",\"log_id\":\"L1\",\"data\":{\"token\":\"t\",\"expired_at\":" + (now + 60) + "}}"));
        // Made after the first parse, so it can only see the token through that shared state.
        TokenParser reader = new TokenParser();
        assertTrue(reader.isTokenValid());
        assertEquals("t", reader.getToken());

        parser.parse("{\"code\":\"200\",\"log_id\":\"L1\",\"data\":{\"token\":\"t\",\"expired_at\":" + (now - 60) + "}}");
        assertFalse(reader.isTokenValid());

        parser.parse("{\"code\":\"500\"}");
        assertFalse(reader.isTokenValid());
        // A 200 reply with no data object is refused.
        assertFalse(parser.parse("{\"code\":\"200\"}"));
    }
}
