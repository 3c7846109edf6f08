package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrenix.FlutterLivePlugin;
import com.ralsaren.tyflutterlog.TyflutterlogPlugin;
import com.ralsaren.tylive.TylivePlugin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import stubserver.StubServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which the Flutter engine plays in an app, under Robolectric: a host Activity, the three
 * registerWith calls, the stub servers, one method call delivered on a channel, and the screens that call opens,
 * run for some seconds while operator lines ("class <json>", "teacher <json>", "show") from standard input reach
 * the servers. Usage: ExampleHost channel method [json-arguments] [seconds]
 */
public class ExampleHost {

    public static final BinaryMessenger messenger = new BinaryMessenger();
    public static final List<Activity> screens = new ArrayList<>();
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    public static Activity host;

    /** Builds the host Activity, registers the three plug-ins and starts the stub servers. */
    public static void boot() throws Exception {
        // Animation frames run only as the looper clock moves, so the app's clock follows real time.
        ShadowChoreographer.setPaused(true);
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PluginRegistry.Registrar registrar = new PluginRegistry.HostRegistrar(host, messenger);
        TylivePlugin.registerWith(registrar);
        TyflutterlogPlugin.registerWith(registrar);
        FlutterLivePlugin.registerWith(registrar);
        messenger.listen("log_message", null, event -> System.out.println("log_message: " + event));
    }

    /** Delivers a method call as the Dart side would and waits up to 10 s for its reply ("-" if none). */
    public static Object call(String channel, String method, String json) {
        final Object[] reply = {"-"};
        messenger.send(channel, method, json == null ? null : toDart(JsonParser.parseString(json)), new MethodChannel.Result() {
            public void success(Object result) { reply[0] = result; }
            public void error(String code, String message, Object details) { reply[0] = "error " + code + " " + message; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        });
        for (int i = 0; i < 100 && "-".equals(reply[0]); i++) {
            run(100);
        }
        return reply[0];
    }

    /** Runs the app for ms milliseconds of real and looper time, opening each screen that was started. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                try {
                    Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
                    controllers.add(controller);
                    screens.add(controller.setup().get());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Closes every screen that was opened, newest first, as leaving the app would. */
    public static void closeAll() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).close();
        }
        controllers.clear();
        screens.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the top screen shows: its visible views with their texts, fragments and the dialog in front. */
    public static String screen() {
        StringBuilder out = new StringBuilder();
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity top = screens.get(i);
            if (top.isFinishing() || top.isDestroyed()) {
                continue;
            }
            out.append("screen ").append(top.getClass().getName()).append('\n');
            views(top.getWindow().getDecorView(), "  ", out);
            if (top instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                    out.append("fragment ").append(f.getClass().getName()).append(f.isVisible() ? "" : " (hidden)").append('\n');
                }
            }
            break;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog\n");
            views(dialog.getWindow().getDecorView(), "  ", out);
        }
        return out.toString();
    }

    private static void views(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && view.getResources() != null ? idName(view) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            out.append(indent).append(view.getClass().getSimpleName()).append(id == null ? "" : " " + id)
                    .append(text == null || text.length() == 0 ? "" : " \"" + text + "\"").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                views(group.getChildAt(i), id == null ? indent : indent + "  ", out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** JSON as the Flutter codec hands it over: maps, lists, strings, booleans, Integer or Long, Double. */
    private static Object toDart(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                map.put(entry.getKey(), toDart(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            e.getAsJsonArray().forEach(item -> list.add(toDart(item)));
            return list;
        }
        if (e.isJsonNull()) {
            return null;
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            String n = e.getAsString();
            if (n.contains(".") || n.contains("e") || n.contains("E")) {
                return e.getAsDouble();
            }
            long value = e.getAsLong();
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        return e.getAsJsonPrimitive().isBoolean() ? (Object) e.getAsBoolean() : e.getAsString();
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void session() throws Exception {
            String[] args = System.getProperty("example.args").split("\u0000", -1);
            boot();
            LinkedBlockingQueue<String> operator = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        operator.add(line);
                    }
                } catch (Exception ignored) {
                    // standard input closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            System.out.println("reply: " + call(args[0], args[1], args.length > 2 ? args[2] : null));
            long seconds = args.length > 3 ? Long.parseLong(args[3]) : 5;
            for (long t = 0; t < seconds * 10; t++) {
                for (String line; (line = operator.poll()) != null; ) {
                    StubServers.operate(line);
                }
                run(100);
            }
            System.out.print(screen());
            closeAll();
            StubServers.stop();
        }
    }

    public static void main(String[] args) {
        System.setProperty("example.args", String.join("\u0000", args));
        org.junit.runner.Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
