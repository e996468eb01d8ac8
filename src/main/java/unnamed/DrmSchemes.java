package unnamed;

/** The DRM scheme UUIDs under the name load() uses; one thing with DrmUuids (WIDEVINE, CLEARKEY). */
public final class DrmSchemes extends DrmUuids {
}
