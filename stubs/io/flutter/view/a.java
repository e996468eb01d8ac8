// Stands in for the Flutter accessibility bridge's message handler, which the accessibility channel calls.
package io.flutter.view;

public final class a {
    public final b a;

    public a(b bridge) {
        this.a = bridge;
    }
}
