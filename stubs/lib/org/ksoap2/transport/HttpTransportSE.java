// A small stand-in for the ksoap2-android library, written for this project.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/** POSTs a SOAP envelope over HttpURLConnection and lets the envelope read the reply. */
public class HttpTransportSE {
	/** Kept for the callers; nothing extra is recorded. */
	public boolean debug;
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		call(soapAction, envelope, null);
	}

	/** A non-2xx answer or a SOAP fault throws an IOException. */
	public void call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers) throws IOException {
		byte[] body = envelope.writeRequest();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setFixedLengthStreamingMode(body.length);
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			if (headers != null) {
				for (HeaderProperty h : headers) {
					c.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
			int code = c.getResponseCode();
			if (code / 100 != 2) {
				InputStream err = c.getErrorStream();
				if (err != null) {
					envelope.parseResponse(err);
				}
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = c.getInputStream();
			envelope.parseResponse(in);
			in.close();
		} finally {
			c.disconnect();
		}
	}
}
