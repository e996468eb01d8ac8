/*
 * Holds a storage call with the result that answers it.
 */
package unnamed;

/** A storage call waiting for its answer. */
public final class PendingCall {
    public final ChannelCall call;
    public final ChannelResult result;

    public PendingCall(ChannelCall call, ChannelResult result) {
        this.call = call;
        this.result = result;
    }

    public void fail(Exception e) {
        // The error's details carry the call's primary.
        result.error("Exception encountered", e.getMessage(), call.primary);
    }
}
