package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;

/** The engine loader of the default injector: its JNI, its executor and how far it got. */
public final class EngineLoader {
    public boolean initialized;
    public boolean initializationStarted;
    public FlutterJNI flutterJni;
    public ExecutorService executorService;
}
