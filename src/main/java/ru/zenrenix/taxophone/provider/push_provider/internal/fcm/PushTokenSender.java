/*
 * Sends the device's push token to the server through PushApi in two forms: sendToken posts the
 * bare token, and sendStoredToken posts a JSON registration built from the stored FCM token and
 * the current session. Each request runs synchronously when the method is called. A failed or
 * missing response becomes a null body inside Observable.just rather than an error.
 */
package ru.zenrenix.taxophone.provider.push_provider.internal.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import retrofit2.Response;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.api.push.PushApi;
import ru.zenrenix.taxophone.provider.account.AccountStore;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.push_provider.internal.PushTokenStorage;

import rx.Observable;

public class PushTokenSender
{
    private Observable<JsonObject> postToken(Context context, String tokenString)
    {
        JsonObject requestBody = buildTokenBody(context, tokenString);
        Response<JsonObject> response = PushApi.getInstance().registerDevice(requestBody);

        JsonObject body = null;
        if (response != null && response.isSuccessful())
        {
            body = response.body();
        }

        return Observable.just(body);
    }

    private JsonObject buildTokenBody(Context context, String tokenString)
    {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("platform", "android");
        requestBody.addProperty("push_token", tokenString);
        // The device_id field carries the session token, not a hardware identifier.
        requestBody.addProperty("device_id", AuthManager.getInstance().getSessionToken());
        requestBody.addProperty("release", AccountStore.getInstance().getRelease());
        // app_key is the sender id taken from the gcm_defaultSenderId string resource.
        requestBody.addProperty("app_key", context.getString(R.string.gcm_defaultSenderId));

        return requestBody;
    }

    public Observable<JsonObject> sendStoredToken()
    {
        Context context = TaxophoneApplication.getContext();
        String storedToken = PushTokenStorage.getToken();
        String sessionToken = AuthManager.getInstance().getSessionToken();

        // Without both a stored push token and a session token, nothing is sent and the Observable
        // emits a single null.
        if (TextUtils.isEmpty(storedToken) || TextUtils.isEmpty(sessionToken))
        {
            return Observable.just(null);
        }

        return postToken(context, storedToken);
    }

    public Observable<JsonObject> sendToken(String tokenString)
    {
        Response<JsonObject> response = PushApi.getInstance().sendPushToken(tokenString);

        JsonObject responseBody = null;
        if (response != null && response.isSuccessful())
        {
            responseBody = response.body();
        }

        return Observable.just(responseBody);
    }
}
