package com.encoder;

/**
 * Told when a recording's file (MediaMuxerWrapper.mOutputPath) is closed.
 */
public interface RecordDone {
    void recordingDone();
}
