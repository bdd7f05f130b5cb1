/*
 * Stands in for the media side of the car-projection host app (package com.huawei.hicar): the car
 * screen's player. Handed an app's active media session (on a phone the system's session service
 * hands it over; here whoever started the app's media service does), it hears what the session
 * publishes (metadata, playback state, play queue, session events such as the replies to
 * hicar.media.action.LOAD_QUEUE) and sends it the car's commands (transport controls and the
 * hicar.media.action.* custom actions) as the host package. Icons named by content URIs are read
 * through the app's content provider.
 */
package com.huawei.hicar.stub;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.MediaSession;
import android.media.session.ParcelableListBinder;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarMediaHost {
    private final Context context;
    /**
     * Commands go straight into the session's own callback stub, skipping the system session
     * service that relays a real controller's commands to the session.
     */
    private final ISessionCallback controls;
    /** Session events in arrival order: event name and its extras. */
    public final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());
    public volatile MediaMetadata metadata;
    public volatile PlaybackState state;
    public volatile List<MediaSession.QueueItem> queue;

    public CarMediaHost(Context context, MediaSession session) {
        this.context = context;
        try {
            Field binder = MediaSession.class.getDeclaredField("mBinder");
            binder.setAccessible(true);
            binder.set(session, hear((ISession) binder.get(session)));
            Field callback = MediaSession.class.getDeclaredField("mCbStub");
            callback.setAccessible(true);
            controls = (ISessionCallback) callback.get(session);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The session's side of the session service: what the app publishes lands here. */
    private ISession hear(final ISession session) {
        return (ISession) Proxy.newProxyInstance(ISession.class.getClassLoader(), new Class<?>[] {ISession.class},
                (proxy, method, args) -> {
                    // The four calls handled here stop in this object and never reach the system
                    // session service, so other controllers and the system's media UI do not see
                    // this metadata, state, queue or these events. On a plain session they would
                    // reach every controller. Every other call still goes to the real session
                    // binder.
                    switch (method.getName()) {
                        case "sendEvent":
                            events.add(Pair.create((String) args[0], (Bundle) args[1]));
                            return null;
                        case "setMetadata":
                            metadata = (MediaMetadata) args[0];
                            return null;
                        case "setPlaybackState":
                            state = (PlaybackState) args[0];
                            return null;
                        case "getBinderForSetQueue":
                            return new ParcelableListBinder<>(MediaSession.QueueItem.class, list -> queue = list);
                        default:
                            try {
                                return method.invoke(session, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }

    /** The pages of a tab's or album's children received so far (replies to LOAD_QUEUE, also sent unasked). */
    public List<Bundle> pages(String parentId) {
        List<Bundle> found = new ArrayList<>();
        synchronized (events) {
            for (Pair<String, Bundle> event : events) {
                if ("hicar.media.action.LOAD_QUEUE".equals(event.first)
                        && parentId.equals(event.second.getString("hicar.media.bundle.PARENT_ID"))) {
                    found.add(event.second);
                }
            }
        }
        return found;
    }

    public void pause() throws RemoteException {
        // The session sees the host package name but this process's own pid and uid, where a
        // command from a real host controller would carry the host process's pid and uid.
        controls.onPause(CarHostService.HOST_PACKAGE, Process.myPid(), Process.myUid());
    }

    public void skipToNext() throws RemoteException {
        controls.onNext(CarHostService.HOST_PACKAGE, Process.myPid(), Process.myUid());
    }

    public void playFromMediaId(String mediaId, Bundle extras) throws RemoteException {
        controls.onPlayFromMediaId(CarHostService.HOST_PACKAGE, Process.myPid(), Process.myUid(), mediaId, extras);
    }

    public void customAction(String action, Bundle extras) throws RemoteException {
        controls.onCustomAction(CarHostService.HOST_PACKAGE, Process.myPid(), Process.myUid(), action, extras);
    }

    /** Asks for a page of the children of a tab or album (pages count from 1). */
    public void loadQueue(String parentId, int pageSize, int pageIndex) throws RemoteException {
        Bundle extras = new Bundle();
        extras.putString("hicar.media.bundle.PARENT_ID", parentId);
        extras.putInt("hicar.media.bundle.QUEUE_PAGE_SIZE", pageSize);
        extras.putInt("hicar.media.bundle.QUEUE_PAGE_INDEX", pageIndex);
        customAction("hicar.media.action.LOAD_QUEUE", extras);
    }

    public void clickTab(String tabId, boolean isInit, boolean isReClick) throws RemoteException {
        Bundle extras = new Bundle();
        extras.putString("hicar.media.action.CLICK_TAB_ID", tabId);
        extras.putBoolean("hicar.media.action.CLICK_IS_INIT", isInit);
        extras.putBoolean("hicar.media.action.CLICK_IS_RE_CLICK", isReClick);
        customAction("hicar.media.action.CLICK_TAB", extras);
    }

    /** The favourite button on the playing item: the item's media id and its queue extras. */
    public void changeFavorite(String mediaId, Bundle queueExtra) throws RemoteException {
        Bundle extras = new Bundle();
        extras.putString("hicar.media.bundle.MEDIA_ID", mediaId);
        extras.putBundle("hicar.media.bundle.QUEUE_EXTRA", queueExtra);
        customAction("hicar.media.action.FAVORITE_STATE_CHANGE", extras);
    }

    /** An item's icon, read through the content provider its URI names. */
    public Bitmap loadIcon(Uri uri) throws IOException {
        try (AssetFileDescriptor file = context.getContentResolver().openAssetFileDescriptor(uri, "r");
             InputStream in = file.createInputStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
