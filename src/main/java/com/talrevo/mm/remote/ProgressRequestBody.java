package com.talrevo.mm.remote;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports to a {@link Listener} how many of its bytes have been
 * written to the connection. The listener is called on the thread that sends the request.
 */
public class ProgressRequestBody extends RequestBody {

	public interface Listener {
		/**
		 * @param bytesWritten  bytes of the body sent so far
		 * @param contentLength total size of the body, -1 if unknown
		 */
		void onProgress(long bytesWritten, long contentLength);
	}

	private final RequestBody delegate;
	private final Listener listener;

	public ProgressRequestBody(RequestBody delegate, Listener listener) {
		this.delegate = delegate;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return delegate.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return delegate.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		final long total = contentLength();
		BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
			private long written = 0L;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				written += byteCount;
				if (listener != null) {
					listener.onProgress(written, total);
				}
			}
		});
		delegate.writeTo(countingSink);
		countingSink.flush();
	}
}
