/*
 * Checks AdHelper when no ad is served. A splash load must still hand the callback a result, and a
 * news ad row must hide itself once its express-ad load gives up. Shown views are collected in a
 * list, and the main looper is idled so posted results arrive before the assertions. showExpressAd
 * throws, so any delivered express ad fails the test.
 */
package com.obdelia.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obdelia.widget.recycle.NewsTTAdItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    private final List<View> shown = new ArrayList<>();
    private final AdHelper.AdCallback callback = new AdHelper.AdCallback() {
        @Override
        public void showSplashView(View splashView) {
            shown.add(splashView);
        }

        @Override
        public void showExpressAd(TTNativeExpressAd expressAd) {
            throw new AssertionError("no ad is served");
        }
    };

    @Before
    public void initAds() {
        // init comes before createAdNative; both run before every test on the shared singleton.
        AdHelper.getInstance().init(RuntimeEnvironment.getApplication());
        AdHelper.getInstance().createAdNative(RuntimeEnvironment.getApplication());
    }

    @Test
    public void splashLoadReportsNoAd() {
        AdHelper.getInstance().loadSplashAd(1080, 1920, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.size());
        // A null splash view is how the helper reports that no ad came.
        assertEquals(null, shown.get(0));
    }

    @Test
    public void newsAdRowHidesWhenTheExpressLoadTimesOutWithNoAd() {
        // Turns the ad SDK on in MemoryStore so the row actually requests an ad.
        MemoryStore.put(HelperConstants.StorageKey.KEY_USEADSDK, true);
        NewsTTAdItemView row = new NewsTTAdItemView(RuntimeEnvironment.getApplication());
        row.requestAd(0);
        // After 9 seconds the row is still visible; one more second brings the clock to 10, when
        // the row must be GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.VISIBLE, row.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, row.getVisibility());
    }
}
