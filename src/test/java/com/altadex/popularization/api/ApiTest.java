package com.altadex.popularization.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.altadex.popularization.TestServer;

import java.lang.reflect.Field;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private static Retrofit retrofit() throws Exception {
        Field f = Api.class.getDeclaredField("client");
        f.setAccessible(true);
        return (Retrofit) f.get(Api.getInstance());
    }

    /** The generic post sends its fields as a form; here it asks the stand-in for an SMS code. */
    @Test
    public void executePostSendsTheForm() throws Exception {
        StandInServer server = TestServer.get();
        server.reset();
        // An empty map sends an empty form. blockingFirst waits for the response, so the code
        // exists before the assertion reads it.
        retrofit().create(ApiService.class).executePost("login/code/" + TestServer.PHONE, new HashMap<>()).blockingFirst();
        assertNotNull(server.lastCode(TestServer.PHONE));
    }

    /** A stalled server is given up on after 60 seconds. */
    @Test
    public void timeoutsAreOneMinute() throws Exception {
        TestServer.get();
        OkHttpClient client = (OkHttpClient) retrofit().callFactory();
        assertEquals(60_000, client.connectTimeoutMillis());
        assertEquals(60_000, client.readTimeoutMillis());
        assertEquals(60_000, client.writeTimeoutMillis());
    }
}
