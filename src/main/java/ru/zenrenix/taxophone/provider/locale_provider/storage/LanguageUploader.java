/*
 * Sends the chosen language code to the server as a client option, using the stored account token,
 * and reports success as a one-item Boolean Observable.
 */
package ru.zenrenix.taxophone.provider.locale_provider.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import retrofit2.Response;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.account.AccountStore;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.locale_provider.models.Language;

import rx.Observable;

class LanguageUploader {

    public static Observable<Boolean> sendLanguage(Language language) {
        String token = AccountStore.getInstance().getToken();
        JsonObject request = buildRequestBody(language);
        Response<JsonObject> response = ApiClient.getInstance().updateClientOptions(token, request);

        // True only when the HTTP call succeeded and the body's code field is 0. A null body or a
        // missing or non-numeric code throws in the get chain, is logged, and yields false.
        if (response != null && response.isSuccessful()) {
            JsonObject responseBody = response.body();
            try {
                int code = responseBody.get("code").getAsInt();
                if (code == 0) return Observable.just(true);
            } catch (RuntimeException e) {
                ErrorReporter.getInstance().logError(e);
            }
        }

        return Observable.just(false);
    }

    /**
     * Builds {"options":{"language":"de"}} for a language whose code is de.
     */
    private static JsonObject buildRequestBody(Language language) {
        JsonObject options = new JsonObject();
        options.add("language", new JsonPrimitive(language.getCode()));

        JsonObject requestBody = new JsonObject();
        requestBody.add("options", options);

        return requestBody;
    }
}
