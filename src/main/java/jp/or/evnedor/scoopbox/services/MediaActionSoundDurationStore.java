/*
 * Maps a MediaActionSound id to its length by reading the duration metadata of the matching system
 * file. Every answer is cached per id in a SparseIntArray under the instance lock. release empties
 * the cache, so the next request measures again.
 */
package jp.or.evnedor.scoopbox.services;

import android.media.MediaMetadataRetriever;
import android.util.SparseIntArray;

/**
 * The length in ms of each MediaActionSound, measured once from the system's sound file and kept;
 * 0 when it can't be measured.
 */
public class MediaActionSoundDurationStore {
    private static MediaActionSoundDurationStore instance = new MediaActionSoundDurationStore();
    /**
     * Indexed by sound id, so the order must follow ids 0 to 3 as noted beside each path.
     */
    private static final String[] soundFiles = {
            "/system/media/audio/ui/camera_click.ogg",      // SHUTTER_CLICK
            "/system/media/audio/ui/camera_focus.ogg",      // FOCUS_COMPLETE
            "/system/media/audio/ui/VideoRecord.ogg",       // START_VIDEO_RECORDING
            "/system/media/audio/ui/VideoStop.ogg",         // STOP_VIDEO_RECORDING
    };
    private final SparseIntArray durations = new SparseIntArray();

    private MediaActionSoundDurationStore() {}

    public static MediaActionSoundDurationStore shared() {
        return instance;
    }

    public synchronized int retrieveDuration(int mediaActionSoundId) {
        int index = durations.indexOfKey(mediaActionSoundId);
        if (index >= 0) {
            return durations.valueAt(index);
        }
        // An id outside 0..3, a missing or unparsable duration, or any thrown error all end as 0.
        // That 0 is cached too, so a failure is not retried until release.
        int duration = 0;
        if (mediaActionSoundId >= 0 && mediaActionSoundId < soundFiles.length) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(soundFiles[mediaActionSoundId]);
                String text = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = text == null ? 0 : Integer.parseInt(text);
            } catch (Exception e) {
                duration = 0;
            } finally {
                // Released even after a failure; an error from release itself is dropped so it
                // can't replace the measured value.
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }
        durations.put(mediaActionSoundId, duration);
        return duration;
    }

    public synchronized void release() {
        durations.clear();
    }
}
