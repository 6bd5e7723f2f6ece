/*
 * Opens an InputStream through the subclass's openStream on the first getStream call and caches
 * it. A null result is opened again on the next call, and close closes the stream quietly.
 */
package priteRa;

import android.content.Context;

import java.io.InputStream;

public abstract class StreamLoader {
    public final Context context;
    public InputStream stream = null;

    public StreamLoader(Context context) {
        this.context = context;
    }

    public abstract InputStream openStream(Context context);

    public final void close() {
        StreamUtils.closeQuietly(this.stream);
    }

    public InputStream getStream() {
        if (this.stream == null) {
            this.stream = openStream(this.context);
        }
        return this.stream;
    }
}
