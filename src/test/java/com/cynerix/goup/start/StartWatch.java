/*
 * Produces screenshots from tests. start sets up AccountServer, WatchStandIn and the first-run
 * activity. write, which StartLogger also calls, lays the window out at full display size, draws
 * it and saves the PNG.
 */
package com.cynerix.goup.start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.cynerix.goup.activity.NewFirstTimeActivity;
import com.cynerix.goup.signup.RegistrationManager;
import com.cynerix.goup.stub.AccountServer;
import com.cynerix.goup.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the watch app (NewFirstTimeActivity) under Robolectric with the watch stand-in advertising
 * and the account server stand-in running on 127.0.0.1, RegistrationManager pointed at it, and
 * writes the screen to target/watch.png.
 * Run: mvn -q test -Dtest=StartWatch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class StartWatch
{
    @Test
    public void start() throws Exception
    {
        AccountServer server = new AccountServer(0);
        server.start();
        // The server URL is set before the activity is built, so registration calls made while it
        // starts go to AccountServer's base URL.
        RegistrationManager.server = server.getBaseUrl();
        shadowOf(getMainLooper()).idle(); // the application binds BLEService
        // The instance is created only for its side effect, and the test never reads it.
        new WatchStandIn();

        Activity screen = Robolectric.buildActivity(NewFirstTimeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        write(screen, "watch");
        server.stop();
    }

    /** Writes what the screen shows to target/{name}.png. */
    static void write(Activity screen, String name) throws Exception
    {
        // Under the class's w400dp-h720dp-xhdpi qualifiers the display is 800 by 1440 pixels,
        // since xhdpi is twice the dp size.
        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        View decor = screen.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at exactly the display size; a view that
        // was never laid out has no size and draws nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        // Drawing real pixels needs the class's NATIVE graphics mode.
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the module root under Maven,
        // where target already exists.
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The " + name + "'s screen: " + png.getAbsolutePath());
    }
}
