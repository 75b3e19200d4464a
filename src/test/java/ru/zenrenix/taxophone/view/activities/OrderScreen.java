/*
 * A test helper that acts on MainActivity's order screen by view id: typing addresses, tapping
 * list rows and footer buttons, and answering AlertDialogs. Calls must come in this order: open or
 * on first, then the actions, then close from the test's teardown. on installs an Rx io-scheduler
 * hook and pauses the choreographer; close undoes both, and both are process-wide. Each action
 * ends with idle, so the work it posts runs before the next check. Every wait goes through
 * waitFor, which keeps stepping the main looper until a condition holds or 30 s of real time pass.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import ru.zenrenix.taxophone.R;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.plugins.RxJavaHooks;
import rx.subscriptions.SerialSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Drives the order screen as a user does. The app's io timers (the 3 s order poll) run on the
 * main looper's clock, so the order keeps the app's pace while waitFor moves that clock on.
 */
final class OrderScreen {
    /**
     * The activity all view lookups go through. Tests also call it directly, for example to press
     * back.
     */
    final MainActivity activity;
    /** The messages of the check dialogs order() answered. */
    final List<String> asked = new ArrayList<>();

    private OrderScreen(MainActivity activity) {
        this.activity = activity;
    }

    /** A new client with the first company, on the order screen reached from start-up. */
    static OrderScreen open(String phone) {
        // open reaches the screen from start-up through MenuDrawer; on is for a test that already
        // holds its MainActivity.
        return on(MenuDrawer.openMain(phone, "Ольга"));
    }

    /** The order screen shown, once its crew types are listed. */
    static OrderScreen on(MainActivity main) {
        OrderScreen screen = new OrderScreen(main);
        // Set before the first wait, so timers scheduled while the crew types load already use the
        // looper clock. RxJavaHooks passes in the io scheduler being replaced, which the wrapper
        // then uses to run the work.
        RxJavaHooks.setOnIOScheduler(LooperClockScheduler::new);
        // Drawing frames moves no clock: only waitFor does.
        ShadowChoreographer.setPaused(true);
        // The helper waits for the crew-type list to have rows before returning.
        screen.waitFor("crew types", () -> list(screen.view(R.id.main_crew_types)).getChildCount() > 0);
        return screen;
    }

    static void close() {
        RxJavaHooks.reset();
        ShadowChoreographer.setPaused(false);
    }

    <T extends View> T view(int id) {
        // The type is unchecked: asking for the wrong view type only fails with a
        // ClassCastException where the result is used.
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    boolean shown(int id) {
        View v = view(id);
        // An id missing from the layout gives false instead of throwing. isShown is also false
        // when any ancestor is hidden.
        return v != null && v.isShown();
    }

    /** Runs the main looper, its clock (and so the io timers) 100 ms ahead at a time. */
    void waitFor(String what, BooleanSupplier condition) {
        // The limit is 30 s of real time, not looper time. The condition is checked only after a
        // step, so a condition already true still costs one 100 ms step.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                // A real sleep between steps lets work on io threads, which the looper does not
                // run, move on.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is wrapped because BooleanSupplier callers cannot throw checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
        // fail throws, so a timeout ends the test with the name of what was awaited.
        fail("timed out waiting for " + what);
    }

    /** Types into an address field and taps the suggestion that holds pick. */
    void search(int field, String query, String pick) {
        ((EditText) view(field)).setText(query);
        // Suggestion rows have no id of their own, so rowId 0 makes the whole child the row.
        tapRow(R.id.main_address_suggestions, 0, pick);
    }

    /** Taps the row of a list that holds the text. */
    void tapRow(int listId, int rowId, String text) {
        RecyclerView list = list(view(listId));
        waitFor(text + " in list", () -> row(list, rowId, text) != null);
        // The row is looked up again, because waitFor only says that it exists.
        row(list, rowId, text).performClick();
        idle();
    }

    static View row(ViewGroup list, int rowId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The child itself is the row when rowId is 0 or its own id matches. Otherwise the row
            // is the view with rowId inside it, and a child without one is skipped.
            View row = rowId == 0 || list.getChildAt(i).getId() == rowId ? list.getChildAt(i) : list.getChildAt(i).findViewById(rowId);
            if (row != null && MenuDrawer.find(row, text) != null) return row;
        }
        return null;
    }

    static RecyclerView list(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        // The requirements pager is not a RecyclerView itself; its list is the inner
        // requirements_list_recycler.
        return v.findViewById(R.id.requirements_list_recycler);
    }

    /** Taps a footer button (its child 0 is the button). */
    void press(int footerId) {
        ((ViewGroup) view(footerId)).getChildAt(0).performClick();
        idle();
    }

    /** The order button, then a yes to every check dialog, until the order starts. */
    void order() {
        press(R.id.main_order_button);
        // Each step answers at most one dialog. A yes dismisses it, so it is not recorded twice,
        // and the wait ends once the order button leaves the screen.
        waitFor("order started", () -> {
            AlertDialog dialog = dialog();
            if (dialog != null) {
                asked.add(dialogMessage());
                answer(AlertDialog.BUTTON_POSITIVE);
            }
            return !shown(R.id.main_order_button);
        });
    }

    /** The dialog on screen, or null. */
    AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed, or may not be an AlertDialog; both
        // cases give null.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    String dialogMessage() {
        // The helper first waits for a dialog, so one posted by a later message still counts.
        waitFor("a dialog", () -> dialog() != null);
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    void answer(int button) {
        AlertDialog dialog = dialog();
        // The test fails here if no dialog is showing.
        assertTrue(dialog != null);
        dialog.getButton(button).performClick();
        idle();
    }

    /** One step of the clock: a frame is drawn, so the messages it holds back run too. */
    void idle() {
        // With the choreographer paused, idleFor moves the main looper's clock 100 ms on and runs
        // every message due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The io scheduler with its timers on the main looper's clock, which waitFor moves on; the
     * work itself still runs on io threads.
     */
    private static final class LooperClockScheduler extends Scheduler {
        /**
         * The io scheduler being wrapped; every action runs on one of its workers.
         */
        private final Scheduler real;
        /**
         * Delayed actions wait here as main-looper posts, so they fall due only when idle moves
         * the clock.
         */
        private final Handler main = new Handler(Looper.getMainLooper());

        LooperClockScheduler(Scheduler real) {
            this.real = real;
        }

        @Override
        public long now() {
            // Under Robolectric's paused looper, uptimeMillis is the clock that idleFor moves, so
            // Rx time sums agree with the delayed posts.
            return SystemClock.uptimeMillis();
        }

        @Override
        public Worker createWorker() {
            Worker worker = real.createWorker();
            return new Worker() {
                @Override
                public Subscription schedule(Action0 action) {
                    // Undelayed work goes straight to the io thread, with no clock involved.
                    return worker.schedule(action);
                }

                @Override
                public Subscription schedule(Action0 action, long delay, TimeUnit unit) {
                    // The SerialSubscription first holds the removal of the pending post, then the
                    // io task once it is due. Cancelling cancels whichever one is current. For
                    // example, a 3 s delay runs after thirty 100 ms steps.
                    SerialSubscription task = new SerialSubscription();
                    Runnable due = () -> task.set(worker.schedule(action));
                    task.set(Subscriptions.create(() -> main.removeCallbacks(due)));
                    main.postDelayed(due, unit.toMillis(delay));
                    return task;
                }

                @Override
                public long now() {
                    // Worker's default periodic scheduling reads this clock and reschedules
                    // through the delayed schedule above, so repeating timers also follow the
                    // looper.
                    return SystemClock.uptimeMillis();
                }

                @Override
                public void unsubscribe() {
                    worker.unsubscribe();
                }

                @Override
                public boolean isUnsubscribed() {
                    return worker.isUnsubscribed();
                }
            };
        }
    }
}
