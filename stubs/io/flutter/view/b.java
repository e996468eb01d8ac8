// Stands in for the Flutter accessibility bridge: makes accessibility events for the Flutter view and keeps those sent.
package io.flutter.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

public final class b {
    /** The Flutter view. */
    public final View a;
    public final List<AccessibilityEvent> sent = new ArrayList<>();

    public b(View view) {
        this.a = view;
    }

    /** An event of the given type from a virtual node of the view. */
    public AccessibilityEvent e(int virtualViewId, int eventType) {
        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        event.setPackageName(a.getContext().getPackageName());
        event.setSource(a, virtualViewId);
        return event;
    }

    public void h(int virtualViewId, int eventType) {
        i(e(virtualViewId, eventType));
    }

    public void i(AccessibilityEvent event) {
        sent.add(event);
    }
}
