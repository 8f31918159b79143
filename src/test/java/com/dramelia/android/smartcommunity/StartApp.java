/*
 * Starts the app from its launcher activity and follows each activity it starts, up to ten, giving
 * each one start.seconds (default 5) of main-looper time. Between short real sleeps, the looper
 * advances in 100 ms steps while started intents are polled. The first started intent moves the
 * chain on to that activity, and a quiet period ends it. The front activity's decor view is then
 * drawn onto a white bitmap, with any showing dialog centered on top.
 */
package com.dramelia.android.smartcommunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not part of the test run): starts the backend stand-in, launches the manifest's launcher
 * activity, follows the activities the app starts for a few seconds of its own time, prints the one in front and writes
 * a PNG of its window to target/start.png. -Dstart.seconds=N sets the time.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The launcher query is limited to the app's own package, and the first matching activity
        // starts the chain.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent intent = launcher.setClassName(app(), info.activityInfo.name);
        Activity front = null;
        long seconds = Long.getLong("start.seconds", 5);
        // step caps the chain at ten activities, so activities that keep starting each other still
        // end.
        for (int step = 0; intent != null && step < 10; step++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(cls, intent).setup().get();
            // Each activity gets seconds * 10 rounds of 100 ms, for example 50 rounds for 5
            // seconds. Leaving early with a started intent moves to that activity. If nothing
            // starts, intent stays null and the outer loop stops.
            for (int i = 0; i < seconds * 10 && (intent = nextStarted()) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The real sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(20);
            }
        }
        System.out.println("In front: " + front.getClass().getName());
        View root = front.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1 by 1, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // A dialog has its own window outside the activity's decor view, so it is drawn
        // separately, translated to the bitmap's center.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Window written to " + out.getAbsolutePath());
    }
}
