// Stands in for the Flutter engine's JNI side: platform messages go to the Dart side stand-in; semantics actions are kept.
package io.flutter.embedding.engine;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.BinaryReply;
import unnamed.DartSide;
import unnamed.SemanticsAction;

public final class FlutterJNI {
    public DartSide dart;
    /** Each dispatched action as {node id, action, arguments}. */
    public final List<Object[]> semanticsActions = new CopyOnWriteArrayList<>();

    public void dispatchPlatformMessage(String channel, ByteBuffer message, BinaryReply reply) {
        dart.receive(channel, message, reply);
    }

    public void dispatchSemanticsAction(int nodeId, SemanticsAction action) {
        dispatchSemanticsAction(nodeId, action, null);
    }

    public void dispatchSemanticsAction(int nodeId, SemanticsAction action, Serializable arguments) {
        semanticsActions.add(new Object[]{nodeId, action, arguments});
    }
}
