// Stand-in for the Android host (a device): starts the stand-in backend, points the app at it through the
// `backend.url` setting, launches the launcher activity under Robolectric, lets its timers run, follows each
// activity that the app itself starts, and prints each screen it reaches (activity name and visible texts).
package stubs.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.habib.metermarkcustomer.activities.login.SplashActivity;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

public class StartApp {

    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("backend.url", server.baseUrl());
        System.out.println("backend: " + server.baseUrl());
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        @Test
        public void run() throws Exception {
            // the app's content providers, which Android starts with the process
            Robolectric.setupContentProvider(PicassoProvider.class);
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.example.habib.metermarkcustomer.firebaseinitprovider");
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            print(activity);
            // Unlike a device, the run ends after 20 rounds in a row in which no activity is
            // started.
            for (int quiet = 0; quiet < 20; quiet++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
                Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Intents without a component are skipped; Android would resolve them.
                if (next == null || next.getComponent() == null) continue;
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Unlike Android, the previous activity is not paused, and no result is passed
                // back to it.
                activity = Robolectric.buildActivity(type, next).setup().get();
                settle();
                print(activity);
                quiet = 0;
            }
        }

        private static void settle() throws InterruptedException {
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }

        private static void print(Activity activity) {
            List<String> texts = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), texts);
            System.out.println("== " + activity.getClass().getName());
            for (String text : texts) System.out.println("   " + text);
        }

        private static void collect(View view, List<String> texts) {
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
