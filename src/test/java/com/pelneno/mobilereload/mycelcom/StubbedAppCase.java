package com.pelneno.mobilereload.mycelcom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelneno.stubs.StubServers;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs each test under Robolectric with the stub servers reached through the proxy setting, and
 * AsyncTasks doing their background work in place, so a test sees their results after idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubbedAppCase {

    @Before
    public void startStubs() throws Exception {
        StubServers.start();
        StubServers.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what the main looper holds: AsyncTask results, posted dialogs. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the last dialog that is still showing, or null when none is. */
    protected static String dialogMessage() {
        String text = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                text = message.getText().toString();
            }
        }
        return text;
    }

    /** Starts the activity that {@code from} started last, as the app's intent asks. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
