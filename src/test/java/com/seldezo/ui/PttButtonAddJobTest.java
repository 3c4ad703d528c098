package com.seldezo.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.seldezo.platform.AppServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On the add-PTT-button screen a pressed PTT key (the device's PTT broadcast) becomes one of the app's buttons and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class PttButtonAddJobTest {
    @Test
    public void pressedKeyIsAdded() throws Exception {
        Seldezo app = (Seldezo) RuntimeEnvironment.getApplication();
        JobRun.waitFor("start-up chain", app::isInitialized, 30);
        AddPttButtonActivity screen = Robolectric.buildActivity(AddPttButtonActivity.class).setup().get();
        assertNull(AppServices.channelManager().findChannel(5007));
        app.sendBroadcast(new Intent("com.seldezo.ptt.down").setPackage(app.getPackageName()));
        JobRun.waitFor("the pressed key among the PTT buttons", () -> AppServices.channelManager().findChannel(5007) != null, 30);
        assertTrue("the screen closes", screen.isFinishing());
    }
}
