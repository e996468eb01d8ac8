/*
 * Listens to one VideoPlayer and reports its state over the MethodChannel held in a
 * PlaybackController, as "state" maps and a "videoTracks" list. Each callback first compares
 * controller.player with this reporter's player, so events from a player the controller has
 * replaced are dropped. Errors either recover in place (seek and prepare, or one prepare guarded
 * by controller.retried) or are reported with playing and buffering false plus an error text.
 * State changes report playing, buffering, frame size, frame rate and audio channel count, and
 * send the distinct video track heights when event flag 2 is set. The controller is shared state:
 * this class reads its flags and view and writes its retried flag.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public final class PlayerStateReporter implements PlayerListener {
    /**
     * Shared with the rest of the player code; its player, released, retried, content-type flags,
     * playerView and session are read here, and retried is also written here.
     */
    public final PlaybackController controller;
    /**
     * The player this reporter was created for; matching it against controller.player is how stale
     * callbacks are recognised.
     */
    public final VideoPlayer player;

    public PlayerStateReporter(PlaybackController controller, VideoPlayer player) {
        this.controller = controller;
        this.player = player;
    }

    @Override
    public final void onPlayerError(PlayerError playerError) {
        final int errorCode = playerError.errorCode;
        // Read before the guard; it goes unused when the guard returns.
        MethodChannel methodChannel = controller.session;
        // Drops errors from a player the controller no longer holds, or that arrive after release.
        if (controller.player != player || controller.released) {
            return;
        }
        // No "state" message is sent for this case, so the UI keeps whatever it showed last.
        if (errorCode == 1002) {
            // Behind the live window: seek back to the default position of the current item and prepare again.
            player.seekTo(player.getCurrentItemIndex(), VideoPlayer.TIME_UNSET, false);
            player.prepare();
            return;
        }
        // Live channels get a single silent retry for DRM, network and timeout errors.
        if ((errorCode == 6006 || errorCode == 6002 || errorCode == 6004 || errorCode == 6000 || errorCode == 2001 || errorCode == 2002 || errorCode == 1003) && !controller.isMovie && !controller.isCatchup && !controller.retried) {
            // Set before prepare, so a second matching error on the same controller skips this
            // branch and is reported below. Nothing in this class clears it. Example: the first
            // 2001 on a live channel prepares silently, and the next 2001 sends "Could not play
            // this channel (ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)…".
            controller.retried = true;
            player.prepare();
            return;
        }
        // From here on the error is reported to the UI, so the screen is no longer kept on.
        controller.playerView.setKeepScreenOn(false);
        // Applies only when a catch-up key is required and was loaded, and only for codes 6006,
        // 6004, 6000 or 4003. It sends a fixed tag instead of a readable text and adds no
        // "retryable" entry.
        if (controller.catchUpKeyRequired && controller.catchUpKeyLoaded && (errorCode == 6006 || errorCode == 6004 || errorCode == 6000 || errorCode == 4003)) {
            if (controller.released) {
                return;
            }
            controller.playerView.setKeepScreenOn(false);
            methodChannel.invokeMethod("state", Maps.mapOf(new KeyValue("playing", Boolean.FALSE), new KeyValue("buffering", Boolean.FALSE), new KeyValue("error", "CATCHUP_KEY_EXPIRED")), null);
            return;
        }
        // Codes 3002 and 3004 are the two manifest parsing failures. For movies they get their own
        // message and are marked not retryable.
        boolean isManifestError = errorCode == 3002 || errorCode == 3004;
        boolean isMovie = controller.isMovie;
        String contentKind = isMovie ? "movie" : "channel";
        KeyValue playingEntry = new KeyValue("playing", Boolean.FALSE);
        KeyValue bufferingEntry = new KeyValue("buffering", Boolean.FALSE);
        // False only for a movie with a manifest error. A movie failing with 3002 gets
        // retryable=false, while a channel failing with 3002 gets retryable=true.
        KeyValue retryableEntry = new KeyValue("retryable", Boolean.valueOf(!isMovie || !isManifestError));
        String message;
        if (isManifestError && controller.isMovie) {
            message = "This title is unavailable from the provider right now. Please choose another title.";
        } else {
            String errorCodeName;
            // Maps the code to a constant name through nested switches, one range per level:
            // negative codes, then 1000s, 2000s, 3000s, 4000s, 5000s, and 6000s with 7000s.
            // Example: 2004 matches no negative case, falls to the default, misses the 1000s and
            // lands on ERROR_CODE_IO_BAD_HTTP_STATUS. Negative codes not listed, such as -1, fall
            // through every level to the final default.
            switch (errorCode) {
                case -110:
                    errorCodeName = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                    break;
                case -109:
                    errorCodeName = "ERROR_CODE_END_OF_PLAYLIST";
                    break;
                case -108:
                    errorCodeName = "ERROR_CODE_SETUP_REQUIRED";
                    break;
                case -107:
                    errorCodeName = "ERROR_CODE_SKIP_LIMIT_REACHED";
                    break;
                case -106:
                    errorCodeName = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                    break;
                case -105:
                    errorCodeName = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                    break;
                case -104:
                    errorCodeName = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                    break;
                case -103:
                    errorCodeName = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                    break;
                case -102:
                    errorCodeName = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                    break;
                default:
                    switch (errorCode) {
                        case 1000:
                            errorCodeName = "ERROR_CODE_UNSPECIFIED";
                            break;
                        case 1001:
                            errorCodeName = "ERROR_CODE_REMOTE_ERROR";
                            break;
                        case 1002:
                            errorCodeName = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                            break;
                        case 1003:
                            errorCodeName = "ERROR_CODE_TIMEOUT";
                            break;
                        case 1004:
                            errorCodeName = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                            break;
                        default:
                            switch (errorCode) {
                                case 2000:
                                    errorCodeName = "ERROR_CODE_IO_UNSPECIFIED";
                                    break;
                                case 2001:
                                    errorCodeName = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                                    break;
                                case 2002:
                                    errorCodeName = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                                    break;
                                case 2003:
                                    errorCodeName = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                                    break;
                                case 2004:
                                    errorCodeName = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                                    break;
                                case 2005:
                                    errorCodeName = "ERROR_CODE_IO_FILE_NOT_FOUND";
                                    break;
                                case 2006:
                                    errorCodeName = "ERROR_CODE_IO_NO_PERMISSION";
                                    break;
                                case 2007:
                                    errorCodeName = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                                    break;
                                case 2008:
                                    errorCodeName = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                                    break;
                                default:
                                    switch (errorCode) {
                                        case 3001:
                                            errorCodeName = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                                            break;
                                        case 3002:
                                            errorCodeName = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                                            break;
                                        case 3003:
                                            errorCodeName = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                                            break;
                                        case 3004:
                                            errorCodeName = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                                            break;
                                        default:
                                            switch (errorCode) {
                                                case 4001:
                                                    errorCodeName = "ERROR_CODE_DECODER_INIT_FAILED";
                                                    break;
                                                case 4002:
                                                    errorCodeName = "ERROR_CODE_DECODER_QUERY_FAILED";
                                                    break;
                                                case 4003:
                                                    errorCodeName = "ERROR_CODE_DECODING_FAILED";
                                                    break;
                                                case 4004:
                                                    errorCodeName = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                                                    break;
                                                case 4005:
                                                    errorCodeName = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                                                    break;
                                                case 4006:
                                                    errorCodeName = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                                                    break;
                                                default:
                                                    switch (errorCode) {
                                                        case 5001:
                                                            errorCodeName = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                                                            break;
                                                        case 5002:
                                                            errorCodeName = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                                                            break;
                                                        case 5003:
                                                            errorCodeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                                                            break;
                                                        case 5004:
                                                            errorCodeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                                                            break;
                                                        default:
                                                            switch (errorCode) {
                                                                case 6000:
                                                                    errorCodeName = "ERROR_CODE_DRM_UNSPECIFIED";
                                                                    break;
                                                                case 6001:
                                                                    errorCodeName = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                                                                    break;
                                                                case 6002:
                                                                    errorCodeName = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                                                                    break;
                                                                case 6003:
                                                                    errorCodeName = "ERROR_CODE_DRM_CONTENT_ERROR";
                                                                    break;
                                                                case 6004:
                                                                    errorCodeName = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                                                                    break;
                                                                case 6005:
                                                                    errorCodeName = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                                                                    break;
                                                                case 6006:
                                                                    errorCodeName = "ERROR_CODE_DRM_SYSTEM_ERROR";
                                                                    break;
                                                                case 6007:
                                                                    errorCodeName = "ERROR_CODE_DRM_DEVICE_REVOKED";
                                                                    break;
                                                                case 6008:
                                                                    errorCodeName = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                                                                    break;
                                                                case 7000:
                                                                    errorCodeName = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                                                                    break;
                                                                case 7001:
                                                                    errorCodeName = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                                                                    break;
                                                                default:
                                                                    // Unknown codes at or above 1000000 read "custom
                                                                    // error code" (for example 1000005), and all others
                                                                    // read "invalid error code" (for example 9999 or
                                                                    // -1).
                                                                    errorCodeName = errorCode >= 1000000 ? "custom error code" : "invalid error code";
                                                                    break;
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
                    // Leaves the outer switch after the nested lookup, so the negative cases below
                    // are not reached.
                    break;
                case -100:
                    errorCodeName = "ERROR_CODE_DISCONNECTED";
                    break;
                case -6:
                    errorCodeName = "ERROR_CODE_NOT_SUPPORTED";
                    break;
                case -4:
                    errorCodeName = "ERROR_CODE_PERMISSION_DENIED";
                    break;
                case -3:
                    errorCodeName = "ERROR_CODE_BAD_VALUE";
                    break;
                case -2:
                    errorCodeName = "ERROR_CODE_INVALID_STATE";
                    break;
            }
            // Example for a movie with code 4003: "Could not play this movie
            // (ERROR_CODE_DECODING_FAILED). Try again or choose another movie."
            message = "Could not play this " + contentKind + " (" + errorCodeName + "). Try again or choose another " + contentKind + ".";
        }
        // Same keys as the other error paths, plus "retryable". The result callback is null, so
        // nothing is done with the reply.
        methodChannel.invokeMethod("state", Maps.mapOf(playingEntry, bufferingEntry, retryableEntry, new KeyValue("error", message)), null);
    }

    @Override
    public final void onFirstFrameRendered() {
        if (controller.player == this.player) {
            if (controller.isMovie && !controller.released) {
                Log.i("NflexPlayer", "Movie video first frame rendered");
            }
            if (controller.isCatchup && !controller.released) {
                Log.i("NflexCrickTV", "Catch-up video first frame rendered");
            }
        }
    }

    @Override
    public final void onVideoStateChanged(VideoPlayer playerState, EventFlags event) {
        MethodChannel methodChannel = controller.session;
        if (controller.player == player && !controller.released) {
            // Keeps the screen on while play-when-ready is set and the playback state is anything
            // but 4.
            controller.playerView.setKeepScreenOn(playerState.getPlayWhenReady() && playerState.getPlaybackState() != 4);
            // verifyThread is called before each read of videoSize, videoFormat and audioFormat.
            // Keep a call ahead of any read that is moved or added.
            player.verifyThread();
            FrameSize videoSize = player.videoSize;
            player.verifyThread();
            TrackFormat videoFormat = player.videoFormat;
            // A missing video format is reported as 0 fps, and a missing audio format as 0
            // channels.
            float frameRate = videoFormat != null ? videoFormat.frameRate : 0.0f;
            player.verifyThread();
            TrackFormat audioFormat = player.audioFormat;
            int channelCount = audioFormat != null ? audioFormat.channelCount : 0;
            KeyValue playingEntry = new KeyValue("playing", Boolean.valueOf(playerState.isPlaying()));
            // Buffering is true only for playback state value 2.
            KeyValue bufferingEntry = new KeyValue("buffering", Boolean.valueOf(playerState.getPlaybackState() == 2));
            KeyValue widthEntry = new KeyValue("width", videoSize.width);
            KeyValue heightEntry = new KeyValue("height", videoSize.height);
            // Non-positive rates such as -1.0f are sent as 0.0, and a positive rate like 29.97f is
            // widened to a Double.
            KeyValue fpsEntry = new KeyValue("fps", Double.valueOf(frameRate > 0.0f ? frameRate : 0.0));
            // Negative channel counts are clamped to 0, so the UI never gets a value below zero.
            if (channelCount <= 0) {
                channelCount = 0;
            }
            // Sent on every accepted state change, even when none of the values differ from the
            // last message.
            methodChannel.invokeMethod("state", Maps.mapOf(playingEntry, bufferingEntry, widthEntry, heightEntry, fpsEntry, new KeyValue("audioChannels", Integer.valueOf(channelCount))), null);
            // The track list is sent only when bit 2 of the event flags is set; the state map
            // above goes out either way.
            if (event.flags.values.get(2)) {
                // Collect the distinct heights of all video tracks.
                TreeSet heights = new TreeSet();
                // Walks every track group of the current tracks, from index 0.
                TrackListIterator it = player.getCurrentTracks().groups.listIterator(0);
                while (it.hasNext()) {
                    TracksGroup group = (TracksGroup) it.next();
                    // Only groups whose track type is 2 contribute heights.
                    if (group.mediaTrackGroup.type == 2) {
                        int trackCount = group.length;
                        // Walks the first group.length formats of each video group.
                        for (int track = 0; track < trackCount; track++) {
                            int height = group.mediaTrackGroup.formats[track].height;
                            // Heights of 0 or less are skipped, and the TreeSet drops duplicates.
                            // Example: formats with heights 720, 1080, 720 and 0 give {720, 1080}.
                            if (height > 0) {
                                heights.add(Integer.valueOf(height));
                            }
                        }
                    }
                }
                List list;
                // With zero or one height no sort is needed, so the set becomes the list directly.
                // An empty set still sends an empty list below.
                if (heights.size() <= 1) {
                    list = ListHelpers.toList(heights);
                } else {
                    Object[] array = heights.toArray(new Object[0]);
                    if (array.length > 1) {
                        // The final order comes from TrackComparator, not from the TreeSet's
                        // natural ascending order.
                        Arrays.sort(array, TrackComparator.INSTANCE);
                    }
                    list = Arrays.asList(array);
                }
                // Sent after the "state" message for the same change, so a listener sees the state
                // map first.
                methodChannel.invokeMethod("videoTracks", list, null);
            }
        }
    }
}
