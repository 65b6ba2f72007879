package cloud.belrafen.upload;

/**
 * Progress of an upload body being written.
 */
public interface ProgressListener {
    void onProgress(long writtenBytes, long totalBytes, boolean hasFinished);
}
