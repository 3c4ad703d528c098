package com.seldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SublcdManager;

import app.contacts.Channel;
import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import stubs.server.StubServer;

/**
 * A Telo device (its sub-LCD system service there, so the app is on a Telo te390): the mode key
 * and the P3 key, as the firmware broadcasts them, switch the selected channel; the sub-LCD shows the
 * mode and then the contact. A class of its own: once found, the sub-LCD makes every test of the JVM a Telo device.
 */
@RunWith(RobolectricTestRunner.class)
public class TeloJobTest {
    /** The device's sub-LCD (firmware): keeps the text last drawn. */
    static final class Lcd extends SublcdManager {
        volatile String text;

        @Override
        public void registerEvent(Context context) {
        }

        @Override
        public void unregisterEvent(Context context) {
        }

        @Override
        public void flush(Context context) {
            text = null;
        }

        @Override
        public void clearContentArea(Context context, boolean redraw) {
            text = null;
        }

        @Override
        public void drawText(Context context, int x, int y, int width, int height, int textSize, String text, int color,
                             int align, int lines) {
            this.text = text;
        }
    }

    @Test
    public void modeAndP3KeysSwitchChannelShownOnSubLcd() throws Exception {
        Lcd lcd = new Lcd();
        Application app = RuntimeEnvironment.getApplication();
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("sublcd", lcd);
        StubServer server = StubServer.start(0);
        try {
            ClientSession alice = JobRun.signIn(server, "alice");
            JobRun.waitFor("alice's channels", () -> alice.getContactList().findChannel("02 South") != null, 30);

            // The mode key (KEYCODE_SURE) for another app is not this app's; for this package it steps from the recents to the channels.
            String before = lcd.text;
            app.sendBroadcast(new Intent("com.android.action.KEYCODE_SURE").putExtra("pkgname", "com.example.other"));
            JobRun.idle(600);
            assertEquals(before, lcd.text);
            app.sendBroadcast(new Intent("com.android.action.KEYCODE_SURE").putExtra("pkgname", app.getPackageName()));
            JobRun.idle(600);
            assertEquals("Channels", lcd.text);

            // Each P3 press selects the next channel; once the mode text is over, the sub-LCD shows the selected one.
            app.sendBroadcast(new Intent("android.intent.action.P3.down"));
            JobRun.idle(600);
            ContactItem first = alice.getSelectedContact();
            assertTrue(first instanceof Channel);
            app.sendBroadcast(new Intent("android.intent.action.P3.down"));
            JobRun.idle(600);
            ContactItem second = alice.getSelectedContact();
            assertTrue(second instanceof Channel);
            assertNotSame(first, second);
            JobRun.waitFor("the channel on the sub-LCD", () -> second.getName().equals(lcd.text), 10);
            assertFalse(alice.isTransmitting());
        } finally {
            server.close();
        }
    }
}
