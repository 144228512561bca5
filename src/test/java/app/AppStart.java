package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, hosted by JUnit and left out of the normal test run (README):
 * starts the local stand-in server (stubs/), launches the launcher Activity, runs the main
 * looper for -Dstart.seconds, prints the app's log and saves a PNG of the window as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
// The app clock follows the looper, so the village's scripts think at the pace of its frames.
@Config(instrumentedPackages = {"app.AppContext"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    @Test
    public void start() throws Exception {
        // the local stand-in for the app's servers
        System.out.println("local server at " + stub.LocalServer.start());
        // the app's servers (landscape, appdata) are reached there
        domain.DefaultDomain.setServerRoot(stub.LandscapeServerStub.install());
        // setup() runs create, start and resume, so the window exists before the looper is run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 5 seconds unless -Dstart.seconds is given.
        double seconds = Double.parseDouble(System.getProperty("start.seconds", "5"));
        ShadowLooper looper = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
        // 16 ms steps, about 60 frames a second: 5 s makes 313 steps (0 to 4992 ms).
        for (long ms = 0; ms < seconds * 1000; ms += 16) {
            looper.idleFor(Duration.ofMillis(16));
        }
        View view = controller.get().getWindow().getDecorView();
        // Before layout the view may be 0 wide; 480x800 keeps createBitmap from getting a zero
        // size.
        int w = view.getWidth() > 0 ? view.getWidth() : 480, h = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the working directory; target/ must already exist there, or the open fails.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Printed after the run, so the log covers the whole start.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
        }
        System.out.println("saved " + png.getAbsolutePath());
    }
}
