package com.ralrevex;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' side of the backend that stubs/backend.sh starts: data loaded through its REST API
 * with the master key, and waits for the app's callbacks on the main thread.
 */
public final class Backend {

    static final String SERVER = "http://localhost:1337/parse/";
    static final String[] CLASSES = {"_Session", "_User", "Friends", "Challenge", "Match", "Player", "PlayerScore",
            "Group", "GroupMembers", "GroupChallenge", "UserSelection", "UpdateFrequencyCounter", "Email", "Push"};

    private Backend() {
    }

    public static JSONObject call(String method, String path, JSONObject body) throws Exception {
        return call(method, path, "application/json", body == null ? null : body.toString().getBytes("UTF-8"));
    }

    private static JSONObject call(String method, String path, String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "cricketGangs");
        connection.setRequestProperty("X-Parse-Master-Key", "cricketGangsMasterKey");
        connection.setRequestProperty("Content-Type", type);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
        if (status >= 400 && !answer.optString("error").contains("not found")) {
            throw new AssertionError(method + " " + path + ": " + answer);
        }
        return answer;
    }

    /** Uploads one of the app's PNG drawables as a Parse file and returns the file's JSON. */
    public static JSONObject file(String drawable) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable", drawable + ".png"));
        String name = call("POST", "files/" + drawable + ".png", "image/png", png).getString("name");
        return new JSONObject().put("__type", "File").put("name", name);
    }

    /** Empties every class the app and its backend use, and signs the app out. */
    public static void reset() throws Exception {
        ParseUser.logOut();
        for (String className : CLASSES) {
            call("DELETE", "purge/" + className, null);
        }
    }

    /** Saves an object of className from key, value pairs and returns its objectId. */
    public static String create(String className, Object... keyValues) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            body.put((String) keyValues[i], value instanceof Date ? date((Date) value) : value);
        }
        return call("POST", "classes/" + className, body).getString("objectId");
    }

    public static void update(String className, String objectId, Object... keyValues) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        call("PUT", "classes/" + className + "/" + objectId, body);
    }

    public static JSONArray find(String className, JSONObject where) throws Exception {
        return call("GET", "classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                .getJSONArray("results");
    }

    public static String user(String username) throws Exception {
        return create("_User", "username", username, "password", "secret", "email", username + "@example.com");
    }

    /** Makes a user and signs the app in as that user; returns the user's objectId. */
    public static String signIn(String username) throws Exception {
        String objectId = user(username);
        ParseUser.logIn(username, "secret");
        return objectId;
    }

    public static JSONObject date(Date date) throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("__type", "Date").put("iso", iso.format(date));
    }

    public static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    public static Date days(int days) {
        return new Date(System.currentTimeMillis() + days * 86400000L);
    }

    /** Row position of list, as its adapter shows it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps row position of list. */
    public static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** The activity the app started last, from any context, or null; each is taken once. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and returns the started class's name. */
    public static String awaitStarted() throws Exception {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted()) != null);
        return started[0].getComponent().getClassName();
    }

    /** Runs the main thread, its clock keeping pace, until condition holds, for up to 20 seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        await(condition, 20000);
    }

    private static void await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Updates the UpdateFrequencyCounter row of updateType until condition holds, as the server
     * does on a change: the app's live query may still be subscribing when the first update comes.
     */
    public static void awaitLiveUpdate(String updateType, Callable<Boolean> condition) throws Exception {
        String counter = find("UpdateFrequencyCounter", new JSONObject().put("UpdateType", updateType))
                .getJSONObject(0).getString("objectId");
        for (int i = 1; ; i++) {
            update("UpdateFrequencyCounter", counter, "count", i);
            try {
                await(condition, 2000);
                return;
            } catch (AssertionError notYet) {
                if (i == 10) {
                    throw notYet;
                }
            }
        }
    }
}
