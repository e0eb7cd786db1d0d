/*
 * Starts the phone app or the watch app as a device would, with Robolectric as their host: it
 * creates the app's own classes and sets them going, then prints the texts that the screen shows
 * and saves a picture of it under target/. Not a test: surefire runs it only when it is named, and
 * it asserts nothing. Run it inside ./netns.sh, so that the phone's search stays in the namespaces
 * (README.md has the commands).
 */
package com.cytetor.displayfusionremote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytetor.displayfusionremote.ui.FindDFActivity;
import com.cytetor.displayfusionremote.wear.NotificationListener;
import com.cytetor.displayfusionremote.wear.handheld.HandheldConnection;
import com.cytetor.displayfusionremote.wear.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void phone() throws Exception {
        show(startPhone(), "phone", 720, 1280);
    }

    @Test
    public void watch() throws Exception {
        startPhone();
        Robolectric.buildService(NotificationListener.class).create();
        Robolectric.buildService(HandheldConnection.class).create();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(1000);
        show(main, "watch", 400, 400);
    }

    /** Launches the phone app and lets it run until its search has had an answer, ten seconds at most. */
    private static Activity startPhone() throws InterruptedException {
        FindDFActivity activity = Robolectric.buildActivity(FindDFActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lstDisplayFusions);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            run(100);
        }
        run(500);
        return activity;
    }

    private static void run(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity activity, String name, int width, int height) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        System.out.println("== " + name + " screen ==");
        printTexts(root);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== saved target/" + name + ".png ==");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
