/*
 * Exercises the car SDK against a host connection inside Robolectric. Each test gets a host from
 * HostConnection.connect, seeds its maps and calls an SDK manager. It then checks either what the
 * manager's callback delivered or what the host recorded. Callbacks are collected in the shared
 * list got in arrival order, so most assertions index it by the order of the calls above them.
 * Where results arrive later, idle is called before checking, and caller checks, media events and
 * a stopped host are driven through the host object.
 */
package com.huawei.hicarsdk;

import static com.huawei.hicarsdk.HostConnection.idle;
import static com.huawei.hicarsdk.HostConnection.into;
import static com.huawei.hicarsdk.HostConnection.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hicar.stub.CarHostService;
import com.huawei.hicarsdk.a.d_2;
import com.huawei.hicarsdk.callback.CardListener;
import com.huawei.hicarsdk.capability.attributes.CarAttributes;
import com.huawei.hicarsdk.capability.attributes.CarAttributesMgr;
import com.huawei.hicarsdk.capability.climate.AirConditioningManager;
import com.huawei.hicarsdk.capability.climate.AirInfoResult;
import com.huawei.hicarsdk.capability.command.CarCommandMgr;
import com.huawei.hicarsdk.capability.command.ChannelResult;
import com.huawei.hicarsdk.capability.common.Result;
import com.huawei.hicarsdk.capability.display.DisplayInfo;
import com.huawei.hicarsdk.capability.display.DisplayManager;
import com.huawei.hicarsdk.capability.driving.DrivingModelInfo;
import com.huawei.hicarsdk.capability.driving.DrivingModelManager;
import com.huawei.hicarsdk.capability.focus.CallFocusManager;
import com.huawei.hicarsdk.capability.focus.CallFocusStatus;
import com.huawei.hicarsdk.capability.focus.CallState;
import com.huawei.hicarsdk.capability.lifecycle.LifeCycleListener;
import com.huawei.hicarsdk.capability.lifecycle.LifeCycleManager;
import com.huawei.hicarsdk.capability.m.CarStatus;
import com.huawei.hicarsdk.capability.m.CarStatusMgr;
import com.huawei.hicarsdk.capability.media.MediaManager;
import com.huawei.hicarsdk.capability.media.MediaStatus;
import com.huawei.hicarsdk.capability.n.HiCarCallbackHandler;
import com.huawei.hicarsdk.capability.n.HiCarCallbackMgr;
import com.huawei.hicarsdk.capability.rpc.RpcCapability;
import com.huawei.hicarsdk.capability.theme.ThemeMgr;
import com.huawei.hicarsdk.capability.theme.ThemeResult;
import com.huawei.hicarsdk.capability.theme.ThemeType;
import com.huawei.hicarsdk.capability.voice.CarVoiceManager;
import com.huawei.hicarsdk.capability.voice.CarVoiceStatus;
import com.huawei.hicarsdk.capability.volume.CarVolumeManager;
import com.huawei.hicarsdk.capability.volume.VolumeInfo;
import com.huawei.hicarsdk.capability.window.WindowInfoList;
import com.huawei.hicarsdk.capability.window.WindowManager2;
import com.huawei.hicarsdk.card.CardBuilder;
import com.huawei.hicarsdk.notification.CarNotification;
import com.huawei.hicarsdk.notification.CarNotificationManager;
import com.obdelia.letingsdk.core.SdkPreferences;

import hicar.client.remote.security.HiCarAvailability;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.huawei.hicarsdk.capability.CapabilityType.*;

@RunWith(RobolectricTestRunner.class)
public class CarProjectionTest {
    private Application app;
    private CarHostService host;
    /**
     * Shared by callbacks of every kind; JUnit builds a new test object per test, so each test
     * starts with an empty list.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test connects its own host before it runs.
        host = HostConnection.connect();
    }

    @Test
    public void aCardIsBuiltAndSentToTheHost() throws Exception {
        CardBuilder builder = new CardBuilder(app, 2, 1) { };
        builder.setMainText("Morning news").setSubText("Headlines");
        // The card id comes back through onCardCreated before the call returns, since it is read
        // straight after.
        d_2.a(app, builder, new CardListener() {
            @Override
            public void onCardCreated(int cardId) {
                got.add(cardId);
            }

            @Override
            public void remoteServiceNotRunning() {
            }
        });
        // The id is the key into host.cards, and the text sits two bundles deep, under layout and
        // then cardLayout.
        Bundle card = host.cards.get((Integer) got.get(0));
        assertEquals(app.getPackageName(), card.getString("pkgName"));
        assertEquals("Morning news", card.getBundle("layout").getBundle("cardLayout").getString("mainText"));

        // The same call with only the id removes the card, leaving the host's card map empty.
        d_2.a(app, (Integer) got.get(0));
        assertTrue(host.cards.isEmpty());
    }

    @Test
    public void aCarNotificationIsPostedAndCancelled() throws Exception {
        // The value 7 is both the key the host files the notification under and the id cancel
        // uses.
        CarNotification notification = new CarNotification("news", 7, 1);
        notification.setTitle("Breaking");
        CarNotificationManager.getInstance().notifyNotification(app, notification);
        assertEquals("Breaking", host.notifications.get(7).getString("title"));

        CarNotificationManager.getInstance().cancelNotification(app, 7);
        assertFalse(host.notifications.containsKey(7));
    }

    @Test
    public void eachCapabilityManagerIsAnsweredByTheHost() {
        // Each capability code is seeded with the bundle the host answers its queries with. of
        // takes keys and values in turn, and nested Parcelable arrays give list entries.
        host.car.put(CAR_THEME.getCode(), of("themeConfig", 0));
        host.car.put(DRIVING_MODEL.getCode(), of("drivingModel", 1));
        host.car.put(CAR_VOLUME.getCode(), of("currentVolume", 7, "maxVolume", 30, "supportAdjust", true));
        host.car.put(CAR_WINDOW.getCode(), of("windowInfo",
                new Parcelable[] {of("windowPosition", 0, "currentOpeningDegree", 40)}));
        host.car.put(CAR_AIR_CONDITIONING.getCode(), of("airInfoList",
                new Parcelable[] {of("currentTemperature", 22, "isWorking", true)}));
        host.car.put(CAR_DISPLAY.getCode(), of("widthPixels", 1920, "heightPixels", 720, "dpi", 160));
        host.car.put(CAR_FOCUS.getCode(), of("focusType", 1, "focusStatus", 1));
        host.car.put(CAR_STATUS.getCode(), of("oilStatus", 2, "carType", 1));
        host.car.put(CAR_VOICE_SERVICE.getCode(), of("carVoiceState", 1));
        host.car.put(CAR_MEDIA_SERVICE.getCode(), of("mediaStatus", 1));
        host.car.put(CAR_ATTRIBUTES.getCode(), of("vendor", "Acme"));
        host.car.put(CAR_SERVICE.getCode(), of("channelInfo", "can0"));

        // The queries are answered before each call returns, so got holds twelve results in call
        // order and index i belongs to query i.
        ThemeMgr.getInstance().queryTheme(app, got::add);
        DrivingModelManager.getInstance().getDrivingModel(app, got::add);
        CarVolumeManager.getInstance().queryVolume(app, got::add);
        WindowManager2.getInstance().queryWindowInfo(app, got::add);
        AirConditioningManager.getInstance().queryAirConditioning(app, got::add);
        DisplayManager.getInstance().getDisplayInfo(app, got::add);
        CallFocusManager.getInstance().getCallFocus(app, got::add);
        CarStatusMgr.getInstance().queryCarStatus(app, got::add);
        CarVoiceManager.getInstance().queryStatus(app, got::add);
        MediaManager.getInstance().queryMediaStatus(app, got::add);
        CarAttributesMgr.getInstance().queryCarAttributes(app, got::add);
        CarCommandMgr.getInstance().openChannel(app, "obd", got::add);

        // Raw host values become SDK types: themeConfig 0 reads as WHITE, drivingModel 1 as
        // PARKING, focusStatus 1 as a ringing call and oilStatus 2 as LOW_STATUS.
        assertEquals(ThemeType.WHITE, ((ThemeResult) got.get(0)).getThemeType());
        assertEquals(DrivingModelInfo.DrivingModel.PARKING, ((DrivingModelInfo) got.get(1)).getDrivingModel());
        assertEquals(7, ((VolumeInfo) got.get(2)).getCurrentVolume());
        assertEquals(40, ((WindowInfoList) got.get(3)).getWindowInfos().get(0).getOpeningDegree());
        assertEquals(22f, ((AirInfoResult) got.get(4)).getAirInfoList().get(0).getCurrentTemperature(), 0f);
        assertEquals(1920, ((DisplayInfo) got.get(5)).getWidth());
        assertEquals(CallState.CALL_STATE_RINGING, ((CallFocusStatus) got.get(6)).getCallState());
        assertEquals(CarStatus.StatusLevel.LOW_STATUS, ((CarStatus) got.get(7)).getOilStatus());
        assertEquals(1, ((CarVoiceStatus) got.get(8)).getState());
        assertEquals(1, ((MediaStatus) got.get(9)).getMediaStatus());
        assertEquals("Acme", ((CarAttributes) got.get(10)).getVendor());
        assertEquals("can0", ((ChannelResult) got.get(11)).getChannelInfo());
        // openChannel also posts to the host, carrying its request string as requestInfo.
        assertEquals("obd", host.posts.get(0).getString("requestInfo"));
    }

    @Test
    public void listenersHearTheCarAndRpcReportsReachTheHost() {
        host.car.put(CAR_VOLUME.getCode(), of("currentVolume", 7, "supportAdjust", true));
        host.car.put(CAR_THEME.getCode(), of("themeConfig", 0));
        List<Object> heard = new ArrayList<>();
        // Listen calls report their own result to got and later car changes to heard, so the two
        // lists are checked separately.
        CarVolumeManager.getInstance().listenVolume(app, got::add, into(heard));
        ThemeMgr.getInstance().listenTheme(app, got::add, into(heard));

        // Muting is heard first by the volume listener as a silent state, and the pushed theme
        // value 1 is heard second as DARK.
        CarVolumeManager.getInstance().mute(app, got::add);
        host.setCarState(CAR_THEME.getCode(), of("themeConfig", 1));
        assertTrue(((VolumeInfo) heard.get(0)).isSilentState());
        assertEquals(ThemeType.DARK, ((ThemeResult) heard.get(1)).getThemeType());

        // After cancelListenTheme a further theme change is not heard, so heard stays at its two
        // earlier entries.
        ThemeMgr.getInstance().cancelListenTheme(app, got::add);
        host.setCarState(CAR_THEME.getCode(), of("themeConfig", 0));
        assertEquals(2, heard.size());
        // Every result collected so far, from the listen, mute and cancel calls, must report error
        // code 0.
        for (Object result : got) {
            assertEquals(0, ((Result) result).getErrorCode());
        }

        RpcCapability.getInstance().init(app, app.getPackageName(), null);
        // idle lets init finish before reportCapability runs.
        idle();
        RpcCapability.getInstance().reportCapability(3, of("speed", 50), got::add);
        // The report is filed under its capability code, 3, with the bundle passed in.
        assertEquals(50, host.reports.get(3).getInt("speed"));
    }

    @Test
    public void aPluginGetsItsResultsAndTheLifecycleThroughTheHost() throws Exception {
        host.car.put(CAR_MEDIA_SERVICE.getCode(), of("mediaStatus", 2));
        HiCarCallbackMgr.getInstance().connect(app, "com.obdelia.plugin", "plugin.action",
                new HiCarCallbackHandler(null), got::add);
        MediaManager.getInstance().queryMediaStatus(app, got::add);
        // The connect result is a raw Bundle and arrives before the query's, so index 0 is checked
        // for errorCode 0 and index 1 for the seeded media status 2.
        assertEquals(0, ((Bundle) got.get(0)).getInt("errorCode", -1));
        assertEquals(2, ((MediaStatus) got.get(1)).getMediaStatus());

        // The listener adds plain strings to got after the two results above, so entries 2 and 3
        // must be "alive" and then "dead".
        LifeCycleManager.getInstance().register(app, new LifeCycleListener() {
            @Override
            public void onAlive() {
                got.add("alive");
            }

            @Override
            public void onDead() {
                got.add("dead");
            }
        }, got::add);
        // Stopping the host is what brings onDead, which is delivered once idle runs.
        host.stop();
        idle();
        assertEquals(Arrays.asList("alive", "dead"), got.subList(2, 4));
    }

    @Test
    public void callsFromAnyoneButTheTrustedHostAreDropped() {
        host.car.put(CAR_THEME.getCode(), of("themeConfig", 1));
        // A uid mapped to another package is refused for keepConnect, and a query made then
        // delivers nothing at all.
        shadowOf(app.getPackageManager()).setNameForUid(20001, "com.example.other");
        ShadowBinder.setCallingUid(20001);
        assertFalse(host.keepConnect(app.getPackageName()));
        ThemeMgr.getInstance().queryTheme(app, got::add);
        assertTrue(got.isEmpty());

        // Named as the host but signed with a key the app does not trust.
        shadowOf(app.getPackageManager()).setNameForUid(20002, CarHostService.HOST_PACKAGE);
        // The host's package name alone is not enough: with the set of accepted signing digests
        // emptied, keepConnect is refused.
        ShadowBinder.setCallingUid(20002);
        HiCarAvailability.trustedDigests.clear();
        assertFalse(host.keepConnect(app.getPackageName()));

        // The uid HostConnection gives the host is accepted even after the digests were cleared.
        ShadowBinder.setCallingUid(HostConnection.HOST_UID);
        assertTrue(host.keepConnect(app.getPackageName()));
    }

    @Test
    public void theAppAnswersTheHostsMediaStartWithItsResultCode() {
        // Before the agreement flag is set, the app answers the media start with result 100.
        host.sendMediaEvent(app.getPackageName(), "CallMediaStart");
        assertEquals(100, host.values.get(CarHostService.EVENT_MEDIA_RESULT).getInt("result"));

        // Once hasAgreementKey is 1, the reply echoes the event's requestId and reports 0.
        SdkPreferences.getInstance().putInt2(SdkPreferences.hasAgreementKey, 1);
        String requestId = host.sendMediaEvent(app.getPackageName(), "CallMediaStart");
        Bundle reply = host.values.get(CarHostService.EVENT_MEDIA_RESULT);
        assertEquals(requestId, reply.getString("requestId"));
        assertEquals(0, reply.getInt("result"));
    }

    @Test
    public void aStoppedHostIsReportedAsNotRunning() {
        // With the host stopped, a query still gets a result, carrying error code 999.
        host.stop();
        ThemeMgr.getInstance().queryTheme(app, got::add);
        assertEquals(999, ((Result) got.get(0)).getErrorCode());
    }
}
