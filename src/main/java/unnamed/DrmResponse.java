package unnamed;

/** The body a licence or provisioning server answered. */
public final class DrmResponse {
    public final byte[] data;

    public DrmResponse(byte[] data) {
        this.data = data;
    }
}
