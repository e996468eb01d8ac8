package unnamed;

import java.util.UUID;

/** Sends a DRM device's key and provisioning requests to their servers. */
public interface DrmCallback {
    DrmResponse executeKeyRequest(UUID scheme, KeyRequest request) throws DrmRequestException;

    DrmResponse executeProvisionRequest(ProvisionRequest request) throws DrmRequestException;
}
