/*
 * Starts the stub server, opens the manifest's launcher activity under Robolectric, and idles the
 * main looper until the themes list has rows. It then prints the title and theme names, draws the
 * window into target/screen.png, and stops the server.
 */
package galrilio.fnaf.sisterlocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The README's start command: runs the app in its host, Robolectric. Starts the stub server,
 * launches the manifest's launcher activity, idles until the themes screen is up, prints what it
 * shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is found through the launch intent rather than named here, so the
        // test follows whatever the manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView themes = null;
        // Up to 200 rounds of 50 ms, about ten seconds of real time. Each round drains the main
        // looper, letting network callbacks posted from other threads run, until the recycler
        // exists and has children.
        for (int i = 0; i < 200 && (themes == null || themes.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            themes = (RecyclerView) activity.findViewById(R.id.recycler_themes);
        }
        // Picasso batches its results on a delayed message: let the (simulated) clock run.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 100 ms advance the simulated clock by two seconds in total.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.myTitle)).getText());
        List<String> names = new ArrayList<>();
        // themes is still null if the view never appeared in 200 rounds, and the list is then
        // printed empty.
        if (themes != null) {
            collect(themes, names);
        }
        System.out.println("Themes: " + names);

        View screen = activity.getWindow().getDecorView();
        // Drawing needs the native graphics mode set on the class. The bitmap takes the decor
        // view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist there.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        StubServer.stop();
    }

    /**
     * Walks the view tree depth first, collecting the text of each theme_name view without looking
     * inside it.
     */
    private static void collect(View view, List<String> names) {
        if (view.getId() == R.id.theme_name) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }
}
