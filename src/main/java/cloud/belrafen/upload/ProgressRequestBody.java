/*
 * Streams a DocumentFile, or a plain File wrapped as one, into an OkHttp request body as raw
 * octets, and reports the running total after each chunk to an optional ProgressListener.
 * contentLength comes from the document's length and also serves as the total in every report.
 */
package cloud.belrafen.upload;

import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.core.common.base.AppContext;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file part of an upload form that tells its listener how many bytes have been written.
 */
public class ProgressRequestBody extends RequestBody {
    private final DocumentFile file;
    private final ProgressListener listener;

    public ProgressRequestBody(DocumentFile file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    public ProgressRequestBody(File file, ProgressListener listener) {
        this(DocumentFile.fromFile(file), listener);
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long written = 0;
        // file: URIs are read straight from their path, and any other scheme is opened through the
        // app's ContentResolver. try-with-resources closes the stream either way.
        try (InputStream in = "file".equals(file.getUri().getScheme()) ? new FileInputStream(file.getUri().getPath())
                : AppContext.getInstance().getContext().getContentResolver().openInputStream(file.getUri())) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                sink.write(buffer, 0, n);
                written += n;
                if (listener != null) {
                    // done is true only when the written count equals the length. A 10000-byte
                    // file reports 8192 with false, then 10000 with true. If the length is 0 or
                    // differs from what is read, done is never true.
                    listener.onProgress(written, total, written == total);
                }
            }
        }
    }
}
