package net.brasaro.android.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.brasaro.android.R;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.service.SkyscannerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part for widget tests: the launcher showing the widget (Robolectric's AppWidgetManager), and Android
 * delivering what the app sends: explicit broadcasts to the manifest's provider (Robolectric delivers only those whose
 * action the receiver's filter names) and start commands to the one running service.
 */
public final class WidgetHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<SkyscannerService> service;
    private int broadcasts;

    public WidgetHost() {
        // Each test is a new process: the widget manager and the search engine, process-wide singletons holding the
        // Application they were built with (and the engine, the searches of earlier tests' screens), start afresh.
        for (Class<?> singleton : new Class<?>[] {WidgetManager.class, SearchEngine.class}) {
            try {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        service = Robolectric.buildService(SkyscannerService.class).create();
        broadcasts = shadowOf(app).getBroadcastIntents().size();
    }

    /** The user places a widget: the launcher binds an id and sends the provider its update. */
    public int place() {
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(SkyscannerAppWidgetProvider.class, R.layout.widget_browse);
    }

    public View view(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    /** The text of a view of the widget, or "" while it or a parent is hidden. */
    public String text(int widgetId, int viewId) {
        return text(view(widgetId), viewId);
    }

    public static String text(View root, int viewId) {
        TextView text = (TextView) root.findViewById(viewId);
        for (View v = text; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return "";
            }
        }
        return text.getText().toString();
    }

    /** The three result rows (of the widget or of the configuration screen's preview) as "label price|...". */
    public static String results(View root) {
        return text(root, R.id.widget_result_label_a) + " " + text(root, R.id.widget_result_price_a) + "|"
                + text(root, R.id.widget_result_label_b) + " " + text(root, R.id.widget_result_price_b) + "|"
                + text(root, R.id.widget_result_label_c) + " " + text(root, R.id.widget_result_price_c);
    }

    public String results(int widgetId) {
        return results(view(widgetId));
    }

    public void click(int widgetId, int viewId) {
        view(widgetId).findViewById(viewId).performClick();
        deliver();
    }

    public void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        deliver();
    }

    /** Runs what the main thread has queued, then delivers pending broadcasts and service commands. */
    public void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        while (broadcasts < sent.size()) {
            Intent intent = sent.get(broadcasts++);
            if (intent.getComponent() != null && shadowOf(app).getReceiversForIntent(intent).isEmpty()) {
                try {
                    ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor().newInstance()).onReceive(app, intent);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(command).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Delivers until the condition holds, for up to 10 s (searches run on network threads). */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            deliver();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
