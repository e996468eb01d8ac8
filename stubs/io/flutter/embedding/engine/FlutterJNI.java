// Stands in for the Flutter engine's JNI side: platform messages go to the Dart side stand-in; semantics actions go
// nowhere, as the stand-in has no semantics tree.
package io.flutter.embedding.engine;

import java.io.Serializable;
import java.nio.ByteBuffer;

import unnamed.BinaryReply;
import unnamed.DartSide;
import unnamed.SemanticsAction;

public final class FlutterJNI {
    public DartSide dart;

    public void dispatchPlatformMessage(String channel, ByteBuffer message, BinaryReply reply) {
        dart.receive(channel, message, reply);
    }

    public void dispatchSemanticsAction(int nodeId, SemanticsAction action) {
    }

    public void dispatchSemanticsAction(int nodeId, SemanticsAction action, Serializable arguments) {
    }
}
