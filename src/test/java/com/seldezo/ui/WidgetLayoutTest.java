package com.seldezo.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import net.beltator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home-screen widget's RemoteViews layout comes from the build's resources and takes the calls the widget makes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetLayoutTest {
    @Test
    public void widgetLayoutAppliesAsRemoteViews() {
        Context context = RuntimeEnvironment.getApplication();
        RemoteViews root = new RemoteViews(context.getPackageName(), R.layout.widget);
        root.setTextViewText(R.id.name, "Dispatch");
        root.setViewVisibility(R.id.status, View.GONE);
        View view = root.apply(context, new FrameLayout(context));
        assertEquals("Dispatch", ((TextView) view.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.status).getVisibility());
    }
}
