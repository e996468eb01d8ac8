package unnamed;

/** The silence-skipping stage; skipping is never turned on, so audio passes unchanged. */
public final class SilenceStage extends AudioStage {
}
