/*
 * Test helpers that reach the main screen through start-up and then work its side menu. Nothing
 * draws frames here, so open and closed step the main looper 16 ms at a time and call
 * computeScroll until the wanted drawer state holds. open always waits for any earlier slide to
 * end first. Menu items are read and tapped through the NavigationView's menu, while tapRow and
 * find search a view tree for a shown text.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;

/** The side menu as a user works it: open it with the logo, read its items, tap one. */
final class MenuDrawer {
    private MenuDrawer() {
    }

    /** A new client with the first city and company, on the main screen reached from start-up. */
    static MainActivity openMain(String phone, String name) {
        return startMain(phone, name).get();
    }

    /**
     * Sign-in and the company choice must come before start-up, because start-up uses them to
     * decide which screen follows. The controller is returned so callers can pause and resume the
     * screen.
     */
    static ActivityController<MainActivity> startMain(String phone, String name) {
        Robo.signIn(phone, name);
        Robo.chooseCompany();
        Robolectric.buildActivity(InitialActivity.class).setup();
        return Robo.start(MainActivity.class);
    }

    /** Waits for the drawer to be closed, as a tapped item closes it. */
    static void closed(Activity screen) {
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Both checks are needed, because a drawer that is sliding shut is no longer open but is
        // still visible.
        frames(drawer, "drawer closed", () -> !drawer.isDrawerOpen(GravityCompat.START)
                && !drawer.isDrawerVisible(GravityCompat.START));
    }

    /** Taps the logo and waits for the drawer to be open (its items are then brought up to date). */
    static void open(Activity screen) {
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Waits until any slide left over from an earlier tap has ended before the logo is tapped.
        closed(screen);
        screen.findViewById(R.id.taxi_company_logo).performClick();
        frames(drawer, "drawer open", () -> drawer.isDrawerOpen(GravityCompat.START));
    }

    /** The drawer slides frame by frame; nothing draws here, so each frame's scroll step is run. */
    private static void frames(DrawerLayout drawer, String what, BooleanSupplier done) {
        Robo.waitUntil(what, () -> {
            // Each poll advances the clock by one 16 ms step, about one display frame, so the
            // slide moves on a little each time the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
            return done.getAsBoolean();
        });
    }

    static MenuItem item(Activity screen, int id) {
        return ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    static void tap(Activity screen, int id) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /** Taps the row of the list that shows the text, once the list shows it. */
    static void tapRow(RecyclerView list, String text) {
        View[] row = new View[1];
        // The one-element array lets the lambda hand the found view out.
        Robo.waitUntil("row " + text, () -> (row[0] = find(list, text)) != null);
        // Climbs from the text view toward the list and clicks the first view that has a click
        // listener; the list itself is never clicked.
        for (View v = row[0]; v != list; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        // Reached when no view between the text and the list has a click listener.
        fail("row " + text + " takes no tap");
    }

    /** The first text view under root whose text holds text. */
    static TextView find(View root, String text) {
        // Searches depth-first in child order, checking the root before its children, and returns
        // null when no view holds the text. An empty text matches the first text view found.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
