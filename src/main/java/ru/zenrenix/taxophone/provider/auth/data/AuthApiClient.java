/*
 * Turns server responses into plain results for AuthManager. Code checks become booleans, while
 * register and login pass back the server's integer code. Each public method receives a Response
 * already produced by ZenreNixApi, so the request happens when the method is called; AuthManager
 * calls them inside Observable.defer, which moves that to subscription time. Phones are stripped
 * to digits and plus signs before sending, but the stored phone keeps the caller's formatting.
 */
package ru.zenrenix.taxophone.provider.auth.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import retrofit2.Response;

import ru.zenrenix.taxophone.api.zenrenix.ZenreNixApi;
import ru.zenrenix.taxophone.provider.app.AppManager;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.auth.data.prefs.AuthConfig;
import ru.zenrenix.taxophone.provider.auth.data.prefs.AuthPrefs;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;

import rx.Observable;

public class AuthApiClient {
	private Observable<Boolean> toResultBoolean(Response<JsonObject> response) {
		if (response != null && response.isSuccessful()) {
			JsonObject jsonBody = response.body();

			try {
				int result = jsonBody.get("code").getAsInt();
				return Observable.just(result == 0);
			}
			catch (JsonParseException | IllegalStateException e) {
				ErrorReporter.getInstance().reportError(e);
			}
		}

		// A null or unsuccessful response, or a body without a readable code, gives false.
		return Observable.just(false);
	}

	// Stores the credentials on success; a failed request or unreadable body yields code 100
	private Observable<Integer> handleAuthResponse(Response<JsonObject> response, String phone, String password, boolean clearTokenOnFailure) {
		if (response != null && response.isSuccessful()) {
			JsonObject jsonBody = response.body();

			try {
				int result = jsonBody.get("code").getAsInt();
				if (result == 0) {
					JsonObject jsonData = jsonBody.get("data").getAsJsonObject();
					String authToken = jsonData.get("auth_token").getAsString();

					AuthPrefs.setSessionToken(authToken);
					AuthPrefs.setPhone(phone);
					AuthPrefs.setPassword(password);
				}
				else if (clearTokenOnFailure)
					AuthPrefs.setSessionToken("");

				return Observable.just(result);
			}
			catch (JsonParseException | IllegalStateException e) {
				ErrorReporter.getInstance().reportError(e);
			}
		}

		return Observable.just(100);
	}

	private String normalizePhone(String phone) {
		// E.g. "+1 (555) 010-2030" becomes "+15550102030".
		return phone.replaceAll("[^0-9+]", "");
	}

	public Observable<Boolean> checkSession(String phone) {
		String sessionToken = AuthManager.getInstance().getSessionToken();
		String taxoUuid = AppManager.getInstance().getTaxoUuid();
		String phoneFormatted = normalizePhone(phone);

		return toResultBoolean(
			ZenreNixApi.getInstance().requestCode(sessionToken, taxoUuid, phoneFormatted)
		);
	}

	public Observable<Boolean> sendCode(String phone, String name) {
		String phoneFormatted = normalizePhone(phone);

		return toResultBoolean(
			ZenreNixApi.getInstance().verifyCode(name, phoneFormatted)
		);
	}

	public Observable<Integer> register(String phone, String password, String code) {
		String taxoUuid = AppManager.getInstance().getTaxoUuid();
		String phoneFormatted = normalizePhone(phone);

		return handleAuthResponse(
			ZenreNixApi.getInstance().register(taxoUuid, phoneFormatted, code),
			phone,
			password,
			false);
	}

	public Observable<Integer> login(String phone, String password) {
		String taxoUuid = AppManager.getInstance().getTaxoUuid();
		String phoneFormatted = normalizePhone(phone);
		// The string "true" or "false" from AuthConfig.isSessionDisabled is sent as the client id.
		String clientId = String.valueOf(AuthConfig.isSessionDisabled());

		return handleAuthResponse(
			ZenreNixApi.getInstance().login(taxoUuid, phoneFormatted, password, clientId),
			phone,
			password,
			true);
	}
}
