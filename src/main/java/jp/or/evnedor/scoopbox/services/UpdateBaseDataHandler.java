/*
 * Queues each caller's callback on the main thread. The first callback into an empty queue starts
 * the chain, and later ones only wait. The result of InitialInfoManager, or of
 * WatchMovieInfoManager after a successful first step, is posted back to the main thread and
 * handed to every queued callback at once.
 */
package jp.or.evnedor.scoopbox.services;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Refreshes the base data: the start-up documents through InitialInfoManager, then the watch data.
 * Calls that arrive while a refresh runs share its result; every call gets one answer on the main
 * thread, 0 on success.
 */
public class UpdateBaseDataHandler {
    private static UpdateBaseDataHandler instance = new UpdateBaseDataHandler();
    /**
     * Touched only inside runnables on the main handler, so it needs no lock.
     */
    private final ArrayList<UpdateBaseDataHandlerCallback> waiting = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface UpdateBaseDataHandlerCallback {
        void resultFromUpdateBaseDataHandler(int result);
    }

    private UpdateBaseDataHandler() {}

    public static UpdateBaseDataHandler shared() {
        return instance;
    }

    public void update(Activity activity, final UpdateBaseDataHandlerCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                waiting.add(callback);
                // Example: A calls, then B calls before the result arrives. The list holds A and
                // B, B's runnable returns here, and both later get the same value.
                if (waiting.size() > 1) {
                    return;
                }
                InitialInfoManager.shared().update(new InitialInfoManager.InitialInfoManagerCallback() {
                    @Override
                    public void resultFromInitialInfomanager(int status) {
                        // A failed start-up step skips the watch list and answers with that
                        // status.
                        if (status != InitialInfoManager.Success) {
                            answer(status);
                            return;
                        }
                        WatchMovieInfoManager.shared().update(new WatchMovieInfoManager.WatchMovieInfoManagerCallback() {
                            @Override
                            public void resultFromWatchMovieInfoManager(int result) {
                                answer(result);
                            }
                        });
                    }
                });
            }
        });
    }

    private void answer(final int result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Copied and cleared before the callbacks run, so a callback that calls update
                // again starts a new refresh instead of joining the finished one.
                ArrayList<UpdateBaseDataHandlerCallback> callbacks = new ArrayList<>(waiting);
                waiting.clear();
                for (UpdateBaseDataHandlerCallback callback : callbacks) {
                    callback.resultFromUpdateBaseDataHandler(result);
                }
            }
        });
    }
}
