package unnamed;

/** Told on the loader's thread once the loader is released. */
public interface ReleaseCallback {
    void onLoaderReleased();
}
