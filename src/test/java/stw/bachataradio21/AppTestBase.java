package stw.bachataradio21;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.radioservice.BassService;

import com.un4seen.bass.BASS;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server, launches HomeActivityNew and, as the host would, creates BassService
 * from the intent the app starts it with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSendingContextImpl.class)
public abstract class AppTestBase {
    protected ActivityController<HomeActivityNew> controller;
    protected HomeActivityNew activity;
    protected ServiceController<BassService> service;

    @Before
    public void launch() throws Exception {
        StandInServer.startOnce();
        controller = Robolectric.buildActivity(HomeActivityNew.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        if (service != null)
            service.destroy();
        BASS.BASS_Free();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The host's part: creates BassService once the app has asked for it. onCreate and
     * onStartCommand run in one step, as on a device; ServiceController.create() would run the
     * main looper in between.
     */
    protected void startServiceIfAsked() {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (service == null && intent != null) {
            service = Robolectric.buildService(BassService.class, intent);
            service.get().onCreate();
            service.get().onStartCommand(intent, 0, 1);
        }
    }

    /** Runs the main looper (and its clock) while network threads work, until the condition holds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            startServiceIfAsked();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call())
                return;
            if (System.currentTimeMillis() > deadline)
                fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of every TextView with that id under the view, in order. */
    protected static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView)
            found.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return found;
    }
}
