/*
 * Opens a named SharedPreferences file away from the caller's thread. loadPreferences wraps a
 * PrefsCallable in a FutureTask, hands it to the background thread and returns the task, so the
 * caller can block on get() until the preferences are loaded.
 */
package cn.belnoro.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class PrefsLoader {

  /**
   * A single worker thread, so loads from one PrefsLoader run one at a time in the order they were
   * submitted.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();

  public Future<SharedPreferences> loadPreferences(Context context, String sharedPrefsName) {
    PrefsCallable callable = new PrefsCallable(context, sharedPrefsName);
    FutureTask<SharedPreferences> task = new FutureTask<>(callable);
    executor.execute(task);
    return task;
  }

  private static class PrefsCallable implements Callable<SharedPreferences> {

    private final Context context;
    private final String prefsName;

    public PrefsCallable(Context context, String prefsName) {
      this.context = context;
      this.prefsName = prefsName;
    }

    @Override
    public SharedPreferences call() {
      // MODE_PRIVATE limits the file to the calling app.
      return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
  }
}
