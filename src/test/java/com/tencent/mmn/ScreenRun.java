/*
 * Starts the launcher from a MAIN/LAUNCHER intent and builds each screen from the previous
 * screen's start request. run sets up each activity, advances the main looper five seconds,
 * records and snapshots it, then asks next for a start aimed at this package. next drains the
 * application's started-activity queue, so each call sees only starts made since the last one.
 * shot draws the window's decor view into an ARGB bitmap and writes it as PNG; tests can also call
 * it directly for screens they reach themselves.
 */
package com.tencent.mmn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs a program's launcher under Robolectric as a phone would: starts it, lets time pass, follows each screen of
 * this app that it starts, prints each screen it reaches and saves a PNG of it under target/screens/. Where a
 * screen leaves the app (a permission prompt) and the test drives the rest by hand, shot saves the screens it drives to.
 * The test class that calls it needs {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)} for real pictures.
 */
public final class ScreenRun {
  private ScreenRun() {}

  /** Returns the screens reached, in order; stops at maxScreens or when no further screen of this app starts. */
  public static List<Activity> run(Class<? extends Activity> launcher, String name, int maxScreens) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, launcher);
    List<Activity> screens = new ArrayList<>();
    while (intent != null && screens.size() < maxScreens) {
      // The class is loaded by name from the intent's component, so a screen started by the
      // previous one can be built; asSubclass throws ClassCastException if that class is not an
      // Activity.
      Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
      // Five seconds of looper time lets work that setup posted with a delay run, so a screen that
      // moves on by itself has queued its successor before next reads the queue.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
      screens.add(screen);
      // Screens are numbered from 1, so the third screen of run "demo" is saved as demo-3-<its
      // simple class name>.png.
      shot(screen, name + "-" + screens.size());
      intent = next(app);
    }
    return screens;
  }

  /**
   * Returns the first queued start aimed at this package, or null when the queue runs dry; starts
   * without an explicit component or for another package are printed and dropped, and starts after
   * the returned one stay queued for the next call.
   */
  private static Intent next(Application app) {
    for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
      if (i.getComponent() != null && app.getPackageName().equals(i.getComponent().getPackageName())) return i;
      System.out.println("leaves the app: " + i);
    }
    return null;
  }

  /** Prints a screen and saves it as target/screens/{name}-{its class's simple name}.png. */
  public static void shot(Activity screen, String name) throws Exception {
    System.out.println("screen " + name + ": " + screen.getClass().getName());
    File png = new File("target/screens/" + name + "-" + screen.getClass().getSimpleName() + ".png");
    View root = screen.getWindow().getDecorView();
    // Before layout the decor view has zero size and createBitmap rejects zero dimensions, so such
    // a screen is printed but not saved.
    if (root.getWidth() == 0 || root.getHeight() == 0) return;
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    // The directory is made on first use; the mkdirs result is ignored, so a failure shows up as
    // FileNotFoundException from the stream.
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
