/*
 * Starts the app through the package manager's launch intent, as the system launcher does, and
 * checks the home screen that opens. It collects every visible, non-empty text in that screen's
 * view tree, prints them and checks for both entry labels. It then clicks each of the two buttons
 * in turn and checks which activity each one starts.
 */
package obdelor.info.videotomp3cuter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obdelor.info.videotomp3cuter.activity.MyVideoActivity;
import obdelor.info.videotomp3cuter.activity.MySongWithLib;

/**
 * J1: the app starts as Android starts it, through the manifest's launcher intent, and prints the
 * home screen's texts (the README's start command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentShowsHomeScreenWhoseButtonsOpenTheirScreens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The application object Robolectric creates comes from the manifest, so this confirms
        // that the manifest names MyApplication.
        assertTrue(context instanceof MyApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent only names the launcher activity, so its class is loaded by name and
        // narrowed to Activity before Robolectric can build it.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        StringBuilder texts = new StringBuilder();
        collectTexts(home.getWindow().getDecorView(), texts);
        System.out.println("Home screen:" + texts);
        assertTrue(texts.toString().contains("Video to MP3"));
        assertTrue(texts.toString().contains("My Music"));

        home.findViewById(R.id.btn_video_to_mp3).performClick();
        // getNextStartedActivity takes the recorded start off the list, so the second check sees
        // only the intent from the second button.
        assertEquals(MyVideoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_my_music).performClick();
        assertEquals(MySongWithLib.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view ends the walk for its whole subtree, so labels inside a gone layout never
        // reach the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels are collected here as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
