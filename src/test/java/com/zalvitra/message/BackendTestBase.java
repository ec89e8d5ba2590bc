package com.zalvitra.message;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import backend.BackendStub;

/**
 * Starts the back-end stand-in on a free port and points the SDK at it, as an app would before
 * configure.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    protected BackendStub backend;
    protected Application app;
    protected Zalvitra sdk = Zalvitra.getInstance();

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendStub(0);
        sdk.authBaseUrl = backend.baseUrl();
        sdk.campaignBaseUrl = backend.baseUrl();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected ZalvitraConfig config() {
        ZalvitraConfig config = new ZalvitraConfig();
        config.apiKey = "test-key";
        return config;
    }

    protected void configure(ZalvitraConfig config) throws Exception {
        assertTrue(Zalvitra.configure(app, config));
        drain();
    }

    protected void configureAuthenticated() throws Exception {
        configure(config());
        assertTrue(sdk.authenticated);
        // the start-up events are left out of what each test reads
        waitFor(r -> r.path.equals("/auth/etc"));
        backend.received.clear();
    }

    /** Waits until every task queued on the SDK's worker has run, and those that they queued. */
    protected void drain() throws Exception {
        for (int i = 0; i < 2; i++) {
            sdk.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        }
    }

    /** Waits, running the main looper, until done holds. */
    protected void waitUntil(String what, BooleanSupplier done) throws Exception {
        drain();
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; the back end got " + backend.received.size() + " requests");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until a request that matches has reached the back end, and gives its body. */
    protected JsonObject waitFor(Predicate<BackendStub.Received> match) throws Exception {
        waitUntil("a matching request", () -> backend.received.stream().anyMatch(match));
        return backend.received.stream().filter(match).findFirst().get().body;
    }

    protected JsonObject waitForEvent(String campaignType) throws Exception {
        return waitFor(r -> r.path.equals("/appcampaign") && r.body.has("campaignType")
                && r.body.get("campaignType").getAsString().equals(campaignType));
    }

    /** Waits for the worker and the requests in flight, then gives what reached the back end. */
    protected List<String> settledPaths() throws Exception {
        drain();
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return backend.received.stream().map(r -> r.path).collect(Collectors.toList());
    }
}
