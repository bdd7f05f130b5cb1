/*
 * A JUnit rule that gives each test a fresh stub news server. Before the test body runs, the rule
 * writes the server's base URL into the API preferences, so requests made during the test go to
 * it. After the test, it waits for the app's request pool and Glide's executors to drain and the
 * main looper to go idle, and only then stops the server. The static await helpers used here and
 * by the tests pump the main looper in small steps with short real sleeps, which lets background
 * threads hand their results back to it.
 */
package com.obdelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.obdelia.letingsdk.business.BusinessManager;
import com.obdelia.letingsdk.core.RequestExecutor;
import com.obdelia.stub.server.NewsServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Starts the stub news server on loopback for each test, with the API setting pointed at it, and stops it after. */
public class NewsServerRule extends ExternalResource {
    private NewsServer server;

    @Override
    protected void before() throws Exception {
        server = new NewsServer(0);
        // The server is started before its URL is stored, since baseUrl is read from the running
        // server.
        server.start();
        // commit writes synchronously, so the first request of the test already sees this URL.
        RuntimeEnvironment.getApplication().getSharedPreferences(BusinessManager.apiPrefsName, Context.MODE_PRIVATE)
                .edit().putString(BusinessManager.apiUrlKey, server.baseUrl()).commit();
    }

    @Override
    protected void after() {
        // The test's requests and image loads finish and their results run on the main looper, so that none lands in a
        // later test.
        List<ThreadPoolExecutor> pools = new ArrayList<>();
        // The request pool is a private field read by reflection. If the field were renamed, this
        // lookup would fail at the end of every test.
        pools.add(ReflectionHelpers.getField(RequestExecutor.getInstance(), "executor"));
        // Glide's engine keeps one job factory whose disk-cache and source executors each wrap a
        // ThreadPoolExecutor in a delegate field. Those inner pools are collected so their counts
        // and queues can be checked.
        Object images = ReflectionHelpers.getField(ReflectionHelpers.getField(Glide.get(RuntimeEnvironment.getApplication()), "engine"), "engineJobFactory");
        for (String name : new String[]{"diskCacheExecutor", "sourceExecutor", "sourceUnlimitedExecutor"})
            pools.add(ReflectionHelpers.getField(ReflectionHelpers.getField(images, name), "delegate"));
        // A pool counts as done only when nothing is running and nothing is queued. The main
        // looper must also be idle, because finished work posts its result there.
        await(() -> pools.stream().allMatch(pool -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty())
                && shadowOf(Looper.getMainLooper()).isIdle());
        // The server stops only after the drain, so no request made by the test is still under way
        // when it goes away.
        server.stop();
    }

    public NewsServer server() {
        return server;
    }

    /** Runs the main looper, its clock standing, until the condition holds (request results are posted there). */
    public static void await(BooleanSupplier condition) {
        await(Duration.ZERO, condition);
    }

    /** Runs the main looper, its clock moved on clockStep per 10 ms, until the condition holds (at most 2000 steps). */
    public static void await(Duration clockStep, BooleanSupplier condition) {
        // At most 2000 steps of about 10 ms real sleep each, so roughly 20 s of wall time plus the
        // looper work, before the final assert fails.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            // A zero step runs only the tasks already due, without moving the clock, so timeouts
            // cannot fire. A non-zero step moves the clock and fires anything due in that span.
            // For example, 10 ms per step reaches a 2 s timer after about 200 steps.
            if (clockStep.isZero()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            }
            try {
                // The real sleep lets the executor and server threads make progress between looper
                // passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is tested once more, so a condition met on the last step still passes.
        assertTrue(condition.getAsBoolean());
    }
}
