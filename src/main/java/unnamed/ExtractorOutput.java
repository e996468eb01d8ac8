package unnamed;

/** Receives what an extractor finds: its tracks and its seek map. */
public interface ExtractorOutput {
    TrackOutput track(int id, int type);

    void endTracks();

    void setSeekMap(UnseekableSeekMap seekMap);
}
