// Replaces the network path to 203.0.113.10 and the fcm.*.example hosts: the JVM's HTTP/HTTPS proxy on 127.0.0.1 that hands every request to StubServers.
package com.pelneno.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * A small HTTP/1.1 proxy, one request per connection. Plain requests come in absolute form;
 * HTTPS comes as CONNECT, after which TLS is ended here with the stub key and the request inside
 * is served the same way.
 */
final class StubProxy implements Runnable {
	private final ServerSocket server;
	private final SSLContext tls;

	StubProxy(SSLContext tls) throws IOException {
		this.tls = tls;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	int port() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		while (true) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "stub-exchange");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String[] line = readLine(in).split(" ");
			if (!"CONNECT".equals(line[0])) {
				exchange(line, in, s.getOutputStream());
				return;
			}
			readHeaders(in);
			OutputStream out = s.getOutputStream();
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), true)) {
				ssl.setUseClientMode(false);
				InputStream sin = ssl.getInputStream();
				exchange(readLine(sin).split(" "), sin, ssl.getOutputStream());
			}
		} catch (Exception e) {
			// the client went away; nothing to answer
		}
	}

	private static void exchange(String[] line, InputStream in, OutputStream out) throws Exception {
		Map<String, String> headers = readHeaders(in);
		byte[] body;
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
				b.write(readFully(in, n));
			}
			readHeaders(in);
			body = b.toByteArray();
		} else {
			String length = headers.get("content-length");
			body = readFully(in, length == null ? 0 : Integer.parseInt(length.trim()));
		}
		URI target = new URI(line[1]);
		String[] r = StubServers.handle(target.getRawPath(), target.getRawQuery(), headers,
				new String(body, StandardCharsets.UTF_8));
		byte[] answer = r[2].getBytes(StandardCharsets.UTF_8);
		String head = "HTTP/1.1 " + r[0] + "\r\nContent-Type: " + r[1] + "\r\nContent-Length: " + answer.length
				+ (r.length > 3 ? "\r\nLocation: " + r[3] : "") + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(answer);
		out.flush();
	}

	/** Header names in lower case. */
	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		for (String l; !(l = readLine(in)).isEmpty(); ) {
			int colon = l.indexOf(':');
			headers.put(l.substring(0, colon).trim().toLowerCase(), l.substring(colon + 1).trim());
		}
		return headers;
	}

	/** Reads byte by byte, so nothing past the line is taken (the TLS handshake follows a CONNECT). */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int got = 0, r; got < n; got += r) {
			if ((r = in.read(b, got, n - got)) < 0) {
				throw new IOException("connection closed");
			}
		}
		return b;
	}
}
