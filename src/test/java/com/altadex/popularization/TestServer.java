package com.altadex.popularization;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.user.User;
import com.altadex.popularization.untils.SharePreferencesUntil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import standin.StandInServer;

/** The stand-in server for the app's tests, started once and set as popularization.server before Api is first used. */
public class TestServer {
    public static final String PHONE = "13800138000";
    private static StandInServer server;

    public static synchronized StandInServer get() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("popularization.server", server.apiUrl());
        }
        return server;
    }

    /** Signs the seeded doctor in through the real endpoints and stores the user as LoginActivity does. */
    public static User signIn() {
        get();
        Api.getInstance().getCode(PHONE).blockingFirst();
        User user = Api.getInstance().login(PHONE, server.lastCode(PHONE)).blockingFirst().getInfos();
        SharePreferencesUntil sp = SharePreferencesUntil.getInstance(RuntimeEnvironment.getApplication());
        sp.setUserBean(user);
        sp.setLogin(true);
        return user;
    }

    /** Runs the paused main looper until the condition holds or 10 s pass. */
    public static void loop(BooleanSupplier until) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(getMainLooper());
        long deadline = System.currentTimeMillis() + 10_000;
        main.idle();
        while (!until.getAsBoolean() && System.currentTimeMillis() < deadline) {
            main.poll(100);
            main.idle();
        }
    }
}
