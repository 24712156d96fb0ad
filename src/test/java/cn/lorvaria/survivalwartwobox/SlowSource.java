package cn.lorvaria.survivalwartwobox;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A download that is still running while a test acts: while open, the http proxy points here and every request gets
 * a LENGTH-byte file of which the first quarter comes at once and the rest only after release() (or close()).
 */
public final class SlowSource implements Closeable {

	public static final int LENGTH = 8192;

	private final ServerSocket socket;
	private final CountDownLatch released = new CountDownLatch(1);

	public SlowSource() throws IOException {
		// Port 0 lets the system pick a free port. The socket is bound to loopback only, with a
		// backlog of 50.
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::accept, "slow-source");
		accept.setDaemon(true);
		accept.start();
		// The socket is already bound before the proxy port is published, so a request sent at
		// once waits in the backlog instead of being refused.
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				Thread serve = new Thread(() -> serve(client), "slow-source-client");
				serve.setDaemon(true);
				serve.start();
			} catch (IOException e) {
				// Closing the server socket makes accept() throw, which is what ends this loop.
				return;
			}
		}
	}

	private void serve(Socket client) {
		try (Socket c = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
			String line;
			// Reads and drops the request headers up to the blank line. Every request gets the
			// same reply, whatever it asked for.
			while ((line = in.readLine()) != null && !line.isEmpty()) {
			}
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + LENGTH
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			// Sends 2048 of the 8192 bytes, so a reader stays at 25 % until release.
			out.write(new byte[LENGTH / 4]);
			out.flush();
			// Waits at most 20 s, so a test that never releases cannot hold this thread forever.
			// The rest is sent either way.
			released.await(20, TimeUnit.SECONDS);
			out.write(new byte[LENGTH - LENGTH / 4]);
			out.flush();
		} catch (IOException | InterruptedException e) {
			// the client went away
		}
	}

	public void release() {
		released.countDown();
	}

	@Override
	public void close() throws IOException {
		// Releasing first lets serve threads that are still waiting send the rest and close.
		release();
		Backend.start();
		socket.close();
	}
}
