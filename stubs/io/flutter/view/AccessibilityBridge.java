// Stands in for the Flutter accessibility bridge: makes accessibility events for the Flutter view and keeps those sent.
package io.flutter.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

public final class AccessibilityBridge {
    /** The Flutter view. */
    public final View rootAccessibilityView;
    public final List<AccessibilityEvent> sent = new ArrayList<>();

    public AccessibilityBridge(View view) {
        this.rootAccessibilityView = view;
    }

    /** An event of the given type from a virtual node of the view. */
    public AccessibilityEvent obtainAccessibilityEvent(int virtualViewId, int eventType) {
        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        event.setPackageName(rootAccessibilityView.getContext().getPackageName());
        event.setSource(rootAccessibilityView, virtualViewId);
        return event;
    }

    public void sendAccessibilityEvent(int virtualViewId, int eventType) {
        sendAccessibilityEvent(obtainAccessibilityEvent(virtualViewId, eventType));
    }

    public void sendAccessibilityEvent(AccessibilityEvent event) {
        sent.add(event);
    }
}
