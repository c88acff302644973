/*
 * Boots the launcher activity under Robolectric after putting a media store provider and a storage
 * layout in place. It lets the main looper run in real time so asynchronous loads settle, then
 * draws the window's decor view into a bitmap and saves it as a PNG. prepareHost and idleFor are
 * static, so EditorTest reuses the same host setup and waiting.
 */
package com.valtetec.photoframe.goodmorning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

import host.MediaStoreStub;

/**
 * Starts the app in Robolectric, its host here, as a device would: not a test of a job, so the
 * plain test run leaves it out. README: mvn -q test -Dtest=AppStart. It writes what the launcher
 * activity shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** The host's parts that a device has: the media store, and Pictures inside the external storage. */
    public static void prepareHost() {
        // Registers the stub as the provider for the "media" authority, so MediaStore lookups
        // resolve.
        Robolectric.buildContentProvider(MediaStoreStub.class).create("media");
        // Makes external storage the parent of Pictures, so paths built from
        // getExternalStorageDirectory and from the public Pictures folder lie in one tree.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    }

    /** Lets the main looper run for about that long, as Glide's loads end on it. */
    public static void idleFor(long millis) throws InterruptedException {
        // Both real time and looper time pass, since work on other threads finishes only in real
        // time. Each step sleeps 10 ms and advances the looper 10 ms.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void start() throws Exception {
        prepareHost();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes from the manifest's launch intent, so this follows whichever
        // activity the manifest launches.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, so the decor view has a size for the bitmap below.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        idleFor(1000);
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; its screen is in target/start.png");
    }
}
