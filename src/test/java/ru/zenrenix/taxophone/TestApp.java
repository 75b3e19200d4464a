/*
 * Sets up the application for Robolectric runs so that each test starts from a known state.
 * onCreate resets the RxJava schedulers and nulls the app's self-typed static singletons, found by
 * walking the compiled class files. It then stops the previous test's StubServer, starts a new one
 * from the seed file and writes its URL into the "ServerUrl" preference before the app's own
 * onCreate runs. Tests reach the running server through server(), which stays current only until
 * the next application is created.
 */
package ru.zenrenix.taxophone;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import rx.schedulers.Schedulers;
import stub.StubServer;

/**
 * The app as tests run it: against a fresh stand-in server for each test, with the app's singletons
 * cleared and the last test's background work (e.g. an order poll of a screen left open) stopped:
 * Robolectric keeps static state and threads from one test to the next.
 */
public class TestApp extends TaxophoneApplication {
    /**
     * Static so it outlives one application instance; onCreate uses the old value to stop the
     * previous server before replacing it.
     */
    private static StubServer server;

    public static StubServer server() {
        return server;
    }

    @Override
    public void onCreate() {
        Schedulers.reset();
        resetSingletons();
        if (server != null) server.stop();
        // Each test gets a new server loaded from the same seed file, so data written by one test
        // never reaches the next.
        server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
        // commit writes synchronously, so the URL is stored before super.onCreate and anything it
        // starts reads the setting.
        getSharedPreferences("taxophone", MODE_PRIVATE).edit().putString("ServerUrl", server.getUrl()).commit();
        // The analytics library binds this service on start; there is none here.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Runs last so the app's own start-up sees the cleared singletons and the new server URL.
        super.onCreate();
    }

    private void resetSingletons() {
        try {
            // Climbs four directories from the compiled file
            // (ru/zenrenix/taxophone/TaxophoneApplication.class) to the class-path root, so paths
            // relative to it turn into class names.
            Path classes = Paths.get(getClassLoader().getResource("ru/zenrenix/taxophone/TaxophoneApplication.class").toURI())
                    .getParent().getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(classes.resolve("ru/zenrenix/taxophone"))) {
                files.filter(f -> f.toString().endsWith(".class")).forEach(f -> {
                    // For example ru/zenrenix/taxophone/a/B.class becomes
                    // ru.zenrenix.taxophone.a.B; nested classes keep their $ in the name, which
                    // Class.forName accepts.
                    String name = classes.relativize(f).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    try {
                        // false skips static initializers, so scanning a class does not run its
                        // start-up code.
                        Class<?> type = Class.forName(name, false, getClassLoader());
                        for (Field field : type.getDeclaredFields()) {
                            int mod = field.getModifiers();
                            // Only non-final static fields typed as their own class are cleared,
                            // the shape of a lazily created instance holder; final fields are left
                            // alone.
                            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                                field.setAccessible(true);
                                field.set(null, null);
                            }
                        }
                    } catch (ReflectiveOperationException | LinkageError ignored) {
                    }
                });
            }
        } catch (Exception e) {
            // Any failure to locate or walk the class directory, such as classes packed in a jar,
            // stops the app from starting instead of running tests on stale singletons.
            throw new IllegalStateException(e);
        }
    }
}
