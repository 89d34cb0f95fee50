package jp.or.evnedor.scoopbox.services;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * The host's part for the tests: the stub server, the app's server setting pointed at it, and the
 * main looper run until something has happened.
 */
public class Host {
    public static StubServer server;
    public static final File UPLOADS = new File("target/uploads");

    /** Starts the stub server once per JVM, resets its values and points the app at it. */
    public static StubServer start() throws Exception {
        if (server == null) {
            server = new StubServer(0, UPLOADS);
        }
        server.set("termsMajor", "1");
        server.set("noticeMajor", "1");
        server.set("infoId", "1");
        server.set("serviceStatus", "0");
        server.set("uploadStatus", "200");
        pointAt(server.baseUrl());
        return server;
    }

    /** The app's setting for where its servers are: InitialInfoManager's six URLs. */
    public static void pointAt(String base) {
        InitialInfoManager manager = InitialInfoManager.shared();
        manager.termsVersionUrl = base + "app/version.xml?oout=00001";
        manager.infoUrl = base + "config_3_0/info.json";
        manager.serviceUrl = base + "app/service.json";
        manager.configUrl = base + "config_3_0/config.json";
        manager.constantsUrl = base + "config_3_0/constants.json";
        manager.privacyNoticeUrl = base + "notice/version.xml";
    }

    /** Runs the main looper, letting background requests finish, until done or 10 s pass. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper's clock forward, letting requests answer on the way. */
    public static void runFor(long ms) {
        for (long t = 0; t < ms; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Empties a singleton's in-memory state, as a new process would have it. */
    public static void resetField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
