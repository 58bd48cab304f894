/*
 * Runs a single JUnit test outside a test runner: main drives JUnitCore over this class, and start
 * builds the drawer activity, lets the looper run until the connectivity banner is gone, lays the
 * decor view out at a fixed size, draws it into a bitmap saved as PNG, and then walks the view
 * tree to print its texts.
 */
package vaya.quickfireaudit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start command (see README): under Robolectric, with the server stand-in, it creates
 * MyApplication and launches AuditCheckDrawerActivity as a device's launcher would, waits for the
 * first sync, writes the screen to target/screen.png and prints the screen's visible texts.
 */
public class StartApp extends AppTestBase {

    /**
     * Prints the stack trace of each failure and exits with status 0 only when every test passed,
     * so a shell caller can check the outcome from the exit code alone.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // setup() moves the activity through create, start, resume and visible, so its views exist
        // before the banner is looked up below.
        final AuditCheckDrawerActivity activity = Robolectric.buildActivity(AuditCheckDrawerActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screenshot is taken only once this condition holds, so the banner is never
                // captured while it is still shown.
                return activity.findViewById(R.id.connectivity_banner).getVisibility() == View.GONE;
            }
        });
        View screen = activity.getWindow().getDecorView();
        // Measures and lays out the decor view at exactly 540 by 960 pixels, the same size as the
        // bitmap below, so the drawing fills the bitmap and nothing is cut off.
        screen.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 540, 960);
        Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target folder does not exist; quality 100 is ignored for
        // PNG, which is lossless.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to target/screen.png. Visible texts:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // Depth-first walk: isShown is false when this view or any ancestor is not visible, so a
        // hidden subtree is skipped whole. Empty texts are not printed, and children are visited
        // in child index order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
