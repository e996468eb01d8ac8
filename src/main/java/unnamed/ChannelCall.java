package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * A method call: primary is the method name, secondary its arguments (a Map or null). Two more roles:
 * the secure storage migration state (the namespace's preferences and the plugin's own), and an event
 * stream's listener, where primary is the active sink (null when none) and update() hands it to the
 * ReplyChannel held in secondary.
 */
public final class ChannelCall {
    public Object primary;
    public Object secondary;

    public ChannelCall(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public ChannelCall(Context context, String name) {
        this(context.getSharedPreferences(name, Context.MODE_PRIVATE),
                context.getSharedPreferences("FlutterSecureStorage", Context.MODE_PRIVATE));
    }

    /** The named argument, or null when there are no arguments or no such key. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return secondary == null ? null : (T) ((Map<?, ?>) secondary).get(key);
    }

    public void update() {
        ((ReplyChannel) secondary).reply(primary);
    }
}
