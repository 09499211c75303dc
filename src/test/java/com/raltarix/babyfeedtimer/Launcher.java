package com.raltarix.babyfeedtimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command, not a test: starts the manifest's launcher activity as a tap on the app icon
 * would, follows every activity it starts, prints the texts shown on the last screen and writes
 * that screen to target/screen.png. -Dlauncher.child=NAME first saves a child of that name (30
 * days old), so the app starts past onboarding.
 *
 * mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dlauncher.child=Ada]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // as Android starts the manifest's providers (WorkManager's initializer) before the app
        Robolectric.setupContentProvider(InitializationProvider.class);
        String child = System.getProperty("launcher.child");
        if (child != null && !child.isEmpty()) {
            TestSupport.addChild(child, 30);
        }

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        for (int i = 0; intent != null && intent.getComponent() != null && i < 10; i++) {
            System.out.println("Started " + intent.getComponent().getClassName());
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(shown).getNextStartedActivity();
        }

        View decor = shown.getWindow().getDecorView();
        System.out.println("Shown: " + shown.getClass().getName());
        printTexts(decor);

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
