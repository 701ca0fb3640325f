/*
 * Launches the app's activities in Robolectric and records what the last live screen shows. intent
 * builds the starting intent from system properties. run follows up to five activity starts
 * through activityClass, stopping at intents for other packages, then lets the main looper and
 * background work settle. It next draws the decor view and any showing dialog into one bitmap.
 * collect walks both view trees into the same text buffer, which is written to screen.txt and
 * printed.
 */
package com.bravolor.mainmodel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/**
 * Runs the app under Robolectric: starts it from the launcher intent (or the intent the system
 * properties describe), follows the activities it starts, and leaves what the screen shows in
 * target/run/: screen.png and screen.txt (the visible texts, and any intent the app handed to
 * another app). Not a test: run it with {@code mvn -B -o test -Dtest=RunApp}; the README lists the
 * properties.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = intent(app);
        // toUri(0) gives a one-line form of the intent, so the output records exactly what was
        // launched.
        StringBuilder texts = new StringBuilder("intent: " + intent.toUri(0) + "\n");

        Activity shown = null;
        Intent next = intent;
        // Each hop starts the activity the previous one launched; the limit of five ends a chain
        // of activities that keep starting one another, and a null next intent ends the loop
        // early.
        for (int hop = 0; hop < 5 && next != null; hop++) {
            Class<? extends Activity> type = activityClass(app, next);
            if (type == null) {
                texts.append("handed to another app: ").append(next.toUri(0)).append('\n');
                break;
            }
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // An activity that finishes during setup, such as one that only forwards to another,
            // is not kept; shown ends as the last one that stayed open.
            if (!activity.isFinishing()) shown = activity;
            next = shadowOf(app).getNextStartedActivity();
        }
        // Background start work posts back after ~200 ms; animations run up to 600 ms.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        File dir = new File("target/run");
        // The directory is relative to the working directory; mkdirs' result is ignored, since the
        // directory may already exist.
        dir.mkdirs();
        if (shown != null) {
            texts.append("activity: ").append(shown.getClass().getName()).append('\n');
            View root = shown.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which follows the 360 by 640 dp
            // xhdpi screen of the Config qualifiers, that is 720 by 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The white fill comes first because a new ARGB_8888 bitmap is transparent, and any
            // area without a background would stay transparent in the PNG.
            canvas.drawColor(Color.WHITE);
            root.draw(canvas);
            collect(root, texts);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View dialogRoot = dialog.getWindow().getDecorView();
                texts.append("dialog:\n");
                collect(dialogRoot, texts);
                // The translucent black wash dims the screen under the dialog before the dialog is
                // drawn on top.
                canvas.drawColor(0x66000000);
                canvas.save();
                // Centres the dialog: for example, a 640-pixel-wide dialog on a 720-pixel-wide
                // screen is shifted 40 pixels right.
                canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
                dialogRoot.draw(canvas);
                canvas.restore();
            }
            try (OutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // screen.txt is written even when no activity stayed shown, so the intent line and any
        // hand-off are always recorded.
        Files.write(new File(dir, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(texts);
    }

    /**
     * The launcher intent, or the one described by run.action, run.component, run.type, run.text
     * (EXTRA_TEXT, or EXTRA_PROCESS_TEXT for PROCESS_TEXT), run.extra.NAME (string extras) and
     * run.intextra.NAME (int extras).
     */
    private static Intent intent(Application app) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String action = System.getProperty("run.action");
        // Only a custom action drops the launcher category; the launcher's component stays unless
        // run.component or the SEND case below replaces it.
        if (action != null) intent.setAction(action).removeCategory(Intent.CATEGORY_LAUNCHER);
        // SEND intents are aimed at MainActivity directly instead of the launcher's activity.
        if (Intent.ACTION_SEND.equals(action)) intent.setClassName(app, MainActivity.class.getName());
        String component = System.getProperty("run.component");
        if (component != null) intent.setComponent(new ComponentName(app.getPackageName(), component));
        // Without run.type, a MAIN intent gets no type and any other action gets text/plain, so
        // send and process-text intents carry a type by default.
        String type = System.getProperty("run.type", Intent.ACTION_MAIN.equals(intent.getAction()) ? null : "text/plain");
        if (type != null) intent.setType(type);
        String text = System.getProperty("run.text");
        if (text != null) {
            // PROCESS_TEXT takes its text from EXTRA_PROCESS_TEXT, and every other action takes it
            // from EXTRA_TEXT.
            intent.putExtra(Intent.ACTION_PROCESS_TEXT.equals(action) ? Intent.EXTRA_PROCESS_TEXT : Intent.EXTRA_TEXT, text);
        }
        // Every property with one of the two prefixes becomes an extra named by the rest of the
        // key; for example, -Drun.intextra.id=5 puts int 5 under id, and a non-numeric int value
        // throws NumberFormatException.
        for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
            String key = property.getKey().toString();
            if (key.startsWith("run.extra.")) {
                intent.putExtra(key.substring("run.extra.".length()), property.getValue().toString());
            } else if (key.startsWith("run.intextra.")) {
                intent.putExtra(key.substring("run.intextra.".length()), Integer.parseInt(property.getValue().toString()));
            }
        }
        return intent;
    }

    /** The app's activity an intent opens (an alias counts as its target), or null for another app's. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Application app, Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        // A missing component or another package's component means the intent leaves the app,
        // which run records as a hand-off.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) return null;
        String name = component.getClassName();
        // Class.forName throws ClassNotFoundException for a name that has no class, so these two
        // names are replaced by SplashScreenActivity before loading.
        if (name.equals("com.bravolor.mainmodel.searching") || name.equals("com.bravolor.mainmodel.adding")) {
            name = SplashScreenActivity.class.getName();
        }
        return (Class<? extends Activity>) Class.forName(name);
    }

    /** Appends the texts shown under view, one a line (tab titles included). */
    private static void collect(View view, StringBuilder out) {
        // isShown is false when this view or any of its ancestors is not visible, so hidden
        // subtrees are skipped whole.
        if (!view.isShown()) return;
        // The tabs are read through the TabLayout API and the walk stops there, so each title
        // appears once on the tabs line, with the selected one in brackets, as in "tabs: A [B] C".
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            out.append("tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                out.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                        .append(i == tabs.getSelectedTabPosition() ? "]" : "");
            }
            out.append('\n');
            return;
        }
        // Subclasses such as EditText and Button count too; an empty text adds no line.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
