package unnamed;

import android.content.Context;

import java.util.List;

/** A component created at startup (kind 1) after the components it depends on. */
public interface StartupInitializer {
    Object create(Context context);

    List<Class<? extends StartupInitializer>> dependencies();
}
