/*
 * Builds NotificationActivity with a message extra and InstallActivity with no intent, and checks
 * the text that each shows. The notification's start button must open the splash and finish the
 * notification activity.
 */
package ru.gardaro.mordorlaunchern.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.gardaro.mordorlaunchern.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void showsTheMessageAndItsButtonOpensTheSplash() {
        // The message goes in the notif_message extra, which the activity shows in text_list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("notif_message", "Сервер перезапущен");
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();

        assertEquals("Сервер перезапущен", ((TextView) activity.findViewById(R.id.text_list)).getText().toString());
        activity.findViewById(R.id.start_bt).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // The activity finishes as it opens the splash, so it does not stay beneath it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installActivityShowsItsLayout() {
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        // The first child of the content view is the layout root, and its first child holds the
        // install text.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Установка клиента…", ((TextView) layout.getChildAt(0)).getText().toString());
    }
}
