/*
 * Drives sign-in as a singleton over AuthApiClient, AuthPrefs and ResendTimer. It sends
 * verification codes, registers, logs in, and checks whether the stored session is alive, falling
 * back to a login with the saved phone and password. A successful login or registration also
 * pushes the session token to PushProvider in a separate fire-and-forget chain whose errors are
 * only reported. None of these flows sets the authorized flag; callers must set it through
 * setAuthorized.
 */
package ru.zenrenix.taxophone.provider.auth;

import android.text.TextUtils;

import java.io.IOException;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.auth.data.AuthApiClient;
import ru.zenrenix.taxophone.provider.auth.data.ResendTimer;
import ru.zenrenix.taxophone.provider.auth.data.prefs.AuthConfig;
import ru.zenrenix.taxophone.provider.auth.data.prefs.AuthPrefs;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.push_provider.PushProvider;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;
import rx.schedulers.Schedulers;

public class AuthManager {
	private static AuthManager instance;

	private boolean authorized;

	private AuthApiClient apiClient = new AuthApiClient();
	private ResendTimer resendTimer = new ResendTimer();

	private AuthManager() {
	}

	private String getErrorMessage(int code) {
		switch (code) {
			case 101:
				return TaxophoneApplication.getInstance().getString(R.string.activity_end_auth_error_101);
			case 102:
				return TaxophoneApplication.getInstance().getString(R.string.activity_end_auth_error_102);
			case 103:
				return TaxophoneApplication.getInstance().getString(R.string.activity_end_auth_error_103);
			// Code 100 is also what AuthApiClient returns for a failed request or an unreadable
			// body, so it shows the network error text.
			case 100:
				return TaxophoneApplication.getInstance().getString(R.string.dialog_network_error_msg);
			default:
				return TaxophoneApplication.getInstance().getString(R.string.activity_end_auth_error);
		}
	}

	public static AuthManager getInstance() {
		if (instance == null)
			synchronized (AuthManager.class) {
				if (instance == null) {
					instance = new AuthManager();
				}
			}

		return instance;
	}

	private Observable<Boolean> loginWithSavedCredentials() {
		// Deferred so the credentials are read from AuthPrefs at subscription time, not when this
		// Observable is built.
		return Observable.defer(
			() -> login(getPhone(), getPassword())
		);
	}

	public Observable<Boolean> sendCode(String name, String phone) {
		return Observable.defer(
			() -> resendTimer.isTimerActive()
		).flatMap(
			isTimerActive -> {
				// Throwing inside flatMap becomes onError, so subscribers receive
				// TimerNotExpiredException while fewer than 180 seconds have passed since the last
				// sent code.
				if (isTimerActive) throw new ResendTimer.TimerNotExpiredException();

				return apiClient.sendCode(phone, name);
			}
		).doOnNext(
			codeSent -> {
				// The timer restarts only when the server accepted the request, so a failed send
				// can be retried at once.
				if (codeSent) resendTimer.restartTimer();
			}
		);
	}

	public Observable<Boolean> register(String phone, String password, String code) {
		// Read when register is called, before the request runs, so this is the token stored
		// earlier rather than one this registration saves.
		String sessionToken = getSessionToken();

		return Observable.defer(
			() -> apiClient.register(phone, password, code)
		).map(
			resultCode -> {
				// Any non-zero code, including 100 for a network or parsing failure, becomes an
				// IOException carrying the mapped message.
				if (resultCode != 0) throw OnErrorThrowable.from(new IOException(getErrorMessage(resultCode)));

				return true;
			}
		).doOnNext(
			result -> PushProvider.getInstance().updateSessionToken(sessionToken)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.flatMap(token -> PushProvider.getInstance().sendCurrentToken())
				.subscribe(
					o -> {},
					throwable -> ErrorReporter.getInstance().reportError(throwable)
				)
		);
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public Observable<Boolean> checkAuthorization() {
		ErrorReporter.getInstance().logEvent(AuthManager.class, "LOADING", "I started");

		// The phone is read when checkAuthorization is called. The fallback login reads the saved
		// credentials only if the session check reports false.
		String phone = AuthPrefs.getPhone();

		return Observable.defer(
			() -> apiClient.checkSession(phone)
				.flatMap(sessionAlive -> {
					if (!sessionAlive) return loginWithSavedCredentials();

					return Observable.just(true);
				})
		);
	}

	public Observable<Boolean> login(String phone, String password) {
		String sessionToken = getSessionToken();

		return Observable.defer(
			() -> apiClient.login(phone, password)
		).map(
			resultCode -> resultCode == 0
		).doOnNext(
			result -> {
				if (result) PushProvider.getInstance().updateSessionToken(sessionToken)
					.subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io())
					.flatMap(token -> PushProvider.getInstance().sendCurrentToken())
					.subscribe(
						o -> {},
						throwable -> ErrorReporter.getInstance().reportError(throwable)
					);
			}
		);
	}

	public String getResendTimeText() {
		return resendTimer.getRemainingTime();
	}

	public String getSessionToken() {
		return AuthPrefs.getSessionToken();
	}

	public String getPhone() {
		return AuthPrefs.getPhone();
	}

	public String getPassword() {
		return AuthPrefs.getPassword();
	}

	public boolean hasSessionToken() {
		return !TextUtils.isEmpty(getSessionToken());
	}

	public String getPhoneMask() {
		return AuthConfig.getPhoneMask();
	}

	public boolean needsRegistration() {
		if (hasSessionToken()) return false;

		return AuthConfig.isRegistrationEnabled();
	}

	public boolean isSmsCodeRequired() {
		return ! AuthConfig.isSessionDisabled();
	}

	public boolean isAuthorized() {
		return authorized;
	}
}
