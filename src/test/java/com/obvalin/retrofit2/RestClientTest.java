/*
 * Sends table-field updates through the app's own REST client and response resolver to the backend
 * stub, then reads the stored table back from the stub. It checks that a change sent with the
 * access token the app has stored is kept, and one sent with another token is refused.
 */
package com.obvalin.retrofit2;

import android.app.Activity;

import com.obvalin.Backend;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Dependencies;
import com.obvalin.retrofit2.model.APIError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStub;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * A one-slot array lets the anonymous callback hand back a result: the response on success or
     * the APIError on failure.
     */
    private final Object[] answer = new Object[1];

    /** Sends one table body for task 101 with the given token through the app's own client and resolver. */
    private void send(Activity activity, String token, String data) throws Exception {
        // Cleared first so the wait cannot return at once with the previous call's answer.
        answer[0] = null;
        CommonParams params = new CommonParams.Builder().add("access_token", token).add("custom_field_label", "items")
                .add("data", data).add("job_id", "101").add("flag", 1).build();
        RestClient.getApiInterface(activity).updateTableFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            protected void success(CommonResponse response) {
                answer[0] = response;
            }

            @Override
            protected void failure(APIError error) {
                answer[0] = error;
            }
        });
        Backend.waitFor(() -> answer[0] != null);
    }

    private static String table() {
        return String.valueOf(BackendStub.customField("101", "items").get("fleet_data"));
    }

    @Test
    public void tableUpdateIsHeldOnlyWithTheStoredToken() throws Exception {
        Backend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        send(activity, Dependencies.getAccessToken(activity), "[[{\"head\":\"text\",\"val\":\"new\"}]]");
        // The stored token gets a CommonResponse, and the new value appears in the table.
        assertEquals(CommonResponse.class, answer[0].getClass());
        assertTrue(table().contains("\"val\":\"new\""));

        send(activity, "wrong-token", "[[{\"head\":\"text\",\"val\":\"other\"}]]");
        assertEquals(Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode(), ((APIError<?>) answer[0]).getStatusCode());
        // The refused request leaves the stored table as it was.
        assertFalse(table().contains("other"));
    }
}
