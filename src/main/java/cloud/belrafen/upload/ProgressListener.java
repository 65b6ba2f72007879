/*
 * Receives upload progress: bytes written so far, the total length, and whether the upload is
 * complete.
 */
package cloud.belrafen.upload;

public interface ProgressListener {
    void onProgress(long bytesWritten, long contentLength, boolean done);
}
