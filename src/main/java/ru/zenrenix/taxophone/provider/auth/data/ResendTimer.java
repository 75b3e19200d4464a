/*
 * Tracks the code-resend cooldown from a start date kept in AuthPrefs rather than in memory.
 * restartTimer writes that date, and the other methods measure whole seconds since it.
 */
package ru.zenrenix.taxophone.provider.auth.data;

import java.util.Date;
import java.util.Locale;

import ru.zenrenix.taxophone.provider.auth.data.prefs.AuthPrefs;

import rx.Observable;

// Blocks a new code request for 180 seconds after the last one
public class ResendTimer {
	private Long getElapsedSeconds() {
		Date activationDate = AuthPrefs.getResendTimerStart();
		if (activationDate == null) return null;

		return (new Date().getTime() - activationDate.getTime()) / 1000;
	}

	public Observable<Boolean> isTimerActive() {
		Long elapsedSeconds = getElapsedSeconds();
		// No stored start, or a start in the future that gives negative seconds, counts as
		// inactive.
		boolean isActive = elapsedSeconds != null && elapsedSeconds >= 0 && elapsedSeconds < 180;

		return Observable.just(isActive);
	}

	// Remaining time as mm:ss
	public String getRemainingTime() {
		Long elapsedSeconds = getElapsedSeconds();

		if (elapsedSeconds == null) return "";

		long mins = (180 - elapsedSeconds) / 60;
		// E.g. 75 seconds elapsed leaves 105, shown as "01:45".
		long secs = (180 - elapsedSeconds) % 60;

		return String.format(Locale.US, "%1$02d:%2$02d", mins, secs);
	}

	public void restartTimer() {
		AuthPrefs.setResendTimerStart(new Date());
	}

	public static class TimerNotExpiredException extends RuntimeException {}
}
