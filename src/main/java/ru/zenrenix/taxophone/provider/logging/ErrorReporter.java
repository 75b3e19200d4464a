/*
 * Routes log calls to android.util.Log through one shared static instance. Plain messages and
 * events go out at info level, tagged with the caller's simple class name. Caught throwables go
 * out at warning or error level under one fixed tag. The report, reportError and reportException
 * variants for throwables all end in the same error-level call.
 */
package ru.zenrenix.taxophone.provider.logging;

import android.util.Log;

/**
 * Writes the app's log lines and caught errors to the Android log; it never throws.
 */
public class ErrorReporter {
    private static final String TAG = "Taxophone";
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void log(Class<?> source, String message) {
        // valueOf turns a null message into "null" instead of failing.
        Log.i(source.getSimpleName(), String.valueOf(message));
    }

    public void log(Class<?> source, String method, String message) {
        Log.i(source.getSimpleName(), method + ": " + message);
    }

    public void logEvent(Class<?> source, String method, String message) {
        log(source, method, message);
    }

    public void logError(Throwable throwable) {
        // The only throwable path logged at warning level rather than error level.
        Log.w(TAG, String.valueOf(throwable), throwable);
    }

    public void report(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public void reportError(Throwable throwable) {
        report(throwable);
    }

    public void reportError(Class<?> source, String tag, String message) {
        // Unlike the throwable variants, this one uses the caller's class name as the tag and logs
        // no stack trace.
        Log.e(source.getSimpleName(), tag + ": " + message);
    }

    public void reportException(Throwable throwable) {
        report(throwable);
    }
}
