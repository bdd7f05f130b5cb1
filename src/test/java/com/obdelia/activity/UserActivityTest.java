/*
 * Checks two pickers on the user profile screen, each after saving user u1 and putting empty user
 * data in MemoryStore so the screen builds without a server. findText walks the view tree to click
 * buttons and rows by their label.
 */
package com.obdelia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.obdelia.NewsServerRule;
import com.obdelia.R;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.helper.ThirdPartyHelper;
import com.obdelia.letingsdk.core.SdkTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @Test
    public void thePickedAreaIsShownAndKeptForTheUser() {
        HelperConstants.PlayItem user = new HelperConstants.PlayItem();
        user.title = "u1";
        user.state = SdkTypes.Platform.PLATFORM_PHONE;
        ThirdPartyHelper.getInstance().saveUserInfo(user, false);
        MemoryStore.put(HelperConstants.StorageKey.KEY_USERDATA, new SdkTypes.UserInfo());
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();

        activity.findViewById(R.id.user_body_are_view).performClick();
        // The picker appears after the click, so the test waits until a 确定 label exists before
        // clicking it.
        NewsServerRule.await(() -> findText(activity.findViewById(android.R.id.content), "确定") != null);
        findText(activity.findViewById(android.R.id.content), "确定").performClick();

        assertEquals("北京市北京市东城区", ((TextView) activity.findViewById(R.id.user_body_area)).getText().toString());
        assertEquals("东城区", ThirdPartyHelper.getInstance().loadRegion("u1").district);
    }

    @Test
    public void theSexListGivesTheRowPicked() {
        HelperConstants.PlayItem user = new HelperConstants.PlayItem();
        user.title = "u1";
        ThirdPartyHelper.getInstance().saveUserInfo(user, false);
        MemoryStore.put(HelperConstants.StorageKey.KEY_USERDATA, new SdkTypes.UserInfo());
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();

        activity.findViewById(R.id.user_body_sex_view).performClick();
        // The sex choices are a pull-to-refresh list in a dialog; rows are clicked through its
        // inner ListView.
        PullToRefreshListView list = ShadowDialog.getLatestDialog().findViewById(R.id.normal_list_view);
        ListView rows = list.getRefreshableView();
        // Idling lets the ListView create its rows before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View row = findText(rows, "女");
        rows.performItemClick(row, rows.getPositionForView(row), 0);

        assertEquals("女", ((TextView) activity.findViewById(R.id.user_body_sex)).getText().toString());
    }

    /**
     * Depth-first, so the first match in child order wins; contentEquals compares with any
     * CharSequence, styled text included; null when nothing matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
