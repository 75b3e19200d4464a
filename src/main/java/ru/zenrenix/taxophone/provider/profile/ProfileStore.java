/*
 * Keeps the client's profile from the server and the referral code state. The profile JSON is
 * loaded by load(), cached in memory and copied to preferences, and read lazily back from
 * preferences in a later run, where saved marks it as that older copy. Any read drops the profile
 * when the session token is gone. The referral code and its pending flag live in their own
 * preference keys and survive clear().
 */
package ru.zenrenix.taxophone.provider.profile;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.Response;
import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;
import rx.Observable;

/**
 * The client's profile from the server (own referral code, whether a code may be entered,
 * completeness), kept in preferences between runs, and the referral code the client entered or
 * received by push, with its pending flag.
 */
public class ProfileStore {
    private static final String PROFILE = "Profile";
    private static final String REFERRAL_CODE = "ReferralCode";
    private static final String REFERRAL_PENDING = "ReferralPending";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ProfileStore instance;

    private JsonObject profile;
    /** The profile is the copy kept from an earlier run, not loaded from the server in this one. */
    private boolean saved;

    public static synchronized ProfileStore getInstance() {
        if (instance == null) {
            instance = new ProfileStore();
        }
        return instance;
    }

    /** A lost session takes its profile (kept copy included) with it. */
    private synchronized JsonObject getProfile() {
        // Runs before every read, so logging out removes the profile even from preferences, not
        // only from memory.
        if (!AuthManager.getInstance().hasSessionToken()) clear();
        if (profile == null) {
            String stored = PreferenceStorage.getString(PROFILE);
            if (stored != null) {
                // Only done when memory is empty; after setProfile the in-memory object is used
                // and preferences are not re-read.
                profile = JsonParser.parseString(stored).getAsJsonObject();
                saved = true;
            }
        }
        return profile;
    }

    private synchronized void setProfile(JsonObject data) {
        profile = data;
        // Resets the flag because this profile came from the server in this run, and copies it to
        // preferences for the next run.
        saved = false;
        PreferenceStorage.putString(PROFILE, data.toString());
    }

    private String getField(String key) {
        JsonObject current = getProfile();
        JsonElement value = current == null ? null : current.get(key);
        // A missing key and a JSON null both give null. getAsString turns a JSON boolean true into
        // "true", so flags work whether the server sends them as booleans or strings.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject getEnvelope(Response<JsonObject> response) throws IOException {
        // A failed HTTP status or empty body becomes an IOException, which fromCallable delivers
        // as onError rather than as a false value.
        if (response == null || !response.isSuccessful() || response.body() == null) {
            throw new IOException("No answer from the server");
        }
        return response.body();
    }

    /** Emits true when the server's profile was loaded, false when the server refused it. */
    public Observable<Boolean> load() {
        return Observable.fromCallable(() -> {
            JsonObject body = getEnvelope(ApiClient.getInstance().getProfile(AuthManager.getInstance().getSessionToken()));
            // A refusal leaves the current profile, whether from memory or preferences, untouched.
            if (body.get("code").getAsInt() != 0) {
                return false;
            }
            setProfile(body.getAsJsonObject("data"));
            return true;
        });
    }

    /**
     * Sends the code and emits the server's answer code (0 = accepted). An accepted code is
     * stored as the referral code and is no longer pending.
     */
    public Observable<Integer> applyReferralCode(String code) {
        return Observable.fromCallable(() -> {
            JsonObject body = getEnvelope(ApiClient.getInstance().applyReferralCode(AuthManager.getInstance().getSessionToken(), code));
            int result = body.get("code").getAsInt();
            // Only an accepted code is stored and clears the pending flag; a refused code keeps
            // any earlier code and flag.
            if (result == 0) {
                setReferralCode(code);
                setReferralPending(false);
            }
            return result;
        });
    }

    /** Forgets the profile (kept copy included) until the next load; the referral code stays. */
    public synchronized void clear() {
        profile = null;
        saved = false;
        PreferenceStorage.remove(PROFILE);
    }

    public String getReferralCode() {
        return PreferenceStorage.getString(REFERRAL_CODE);
    }

    public void setReferralCode(String code) {
        PreferenceStorage.putString(REFERRAL_CODE, code);
    }

    /** A code arrived by push and has not been applied yet. */
    public boolean isReferralPending() {
        return PreferenceStorage.getBoolean(REFERRAL_PENDING);
    }

    public void setReferralPending(boolean pending) {
        PreferenceStorage.putBoolean(REFERRAL_PENDING, pending);
    }

    public String getMyCode() {
        return getField("my_referral_code");
    }

    public boolean hasEnterCode() {
        return "true".equals(getField("can_enter_code"));
    }

    public boolean hasMyCode() {
        return !TextUtils.isEmpty(getMyCode());
    }

    public boolean isProfileLoaded() {
        return getProfile() != null;
    }

    public boolean isProfileComplete() {
        return "true".equals(getField("complete"));
    }

    public synchronized boolean isProfileSaved() {
        // Calls getProfile first so a copy still waiting in preferences is loaded and the flag is
        // set before it is read.
        getProfile();
        return saved;
    }
}
