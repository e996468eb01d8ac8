/*
 * Gives an interactive console onto the running app. main runs the single test method through
 * JUnit, prints each failure's trace and exits with 0 on success or 1 otherwise. run reads
 * standard input until end of input, turns each line's JSON into plain Java maps and lists, and
 * prints the reply. It then prints every entry newly added to dart.inbox, using a running index so
 * each entry is printed once.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: MainActivity under Robolectric with the stand-ins. Each input line
 * "channel method {json arguments}" (method "-": the JSON goes as a plain message) is sent through
 * the Dart side; the reply and what the app sent meanwhile are printed. An empty line waits 1 s.
 */
@RunWith(RobolectricTestRunner.class)
public final class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        DartSide dart = Host.start().get().dart;
        System.out.println("MainActivity started; enter: channel method {json arguments}");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Starts past the messages sent during startup, so only those following an input line are
        // printed.
        int seen = dart.inbox.size();
        for (String line; (line = in.readLine()) != null; ) {
            // A limit of 3 keeps any spaces inside the JSON in the third part. A blank line yields
            // one empty part, which selects the 1 s wait.
            String[] parts = line.trim().split("\\s+", 3);
            try {
                if (parts.length > 1) {
                    Object arguments = parts.length > 2 ? plain(new JSONTokener(parts[2]).nextValue()) : null;
                    print(parts[1].equals("-") ? dart.send(parts[0], arguments) : dart.invoke(parts[0], parts[1], arguments));
                } else if (!parts[0].isEmpty()) {
                    System.out.println("usage: channel method {json arguments}");
                }
                // Waits 1000 ms after a blank line and 200 ms after anything else, so that
                // messages the app sends meanwhile show up in the printout below.
                long end = System.currentTimeMillis() + (parts[0].isEmpty() ? 1000 : 200);
                dart.waitFor(() -> System.currentTimeMillis() > end);
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
            for (; seen < dart.inbox.size(); seen++) {
                Map.Entry<String, Object> sent = dart.inbox.get(seen);
                Object value = sent.getValue();
                System.out.println("sent " + sent.getKey() + " " + (value instanceof ChannelCall call
                        ? call.primary + " " + JSONObject.wrap(call.secondary) : JSONObject.wrap(value)));
            }
        }
    }

    private static void print(DartSide.Reply reply) {
        // The checks run in order: no reply at all, then an error code with its message and
        // details, then an empty reply shown as not implemented, then a plain result.
        System.out.println(!reply.done ? "no reply" : reply.code != null
                ? "error " + reply.code + " " + JSONObject.quote(reply.message) + " " + JSONObject.wrap(reply.details)
                : reply.empty ? "not implemented" : "reply " + JSONObject.wrap(reply.result));
    }

    /**
     * Recursively turns JSONObject into HashMap, JSONArray into ArrayList and JSONObject.NULL into
     * null. Strings, numbers and booleans pass through unchanged.
     */
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject object) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray array) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
