/*
 * Puts a raw-socket HTTP proxy between RankApi and the network to control how each answer arrives,
 * then checks what fetchDarenRankDaily reports. proxyAnswering opens a socket on a free port and
 * routes the JVM's HTTP through it by system properties. A daemon thread then serves the
 * connections one after another and counts them. fetchDaren collects each reported holder, so
 * results shows both how many reports came and what they held.
 */
package ideal.pet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The HTTP layer throws when an answer breaks off, and the API classes try each call twice before
 * they report a failure as a null holder; an answer that is no 200 is no failure but an empty body.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRetryTest {
	private ServerSocket proxy;
	private final List<TaskHolder> results = new ArrayList<TaskHolder>();

	/** A proxy that breaks off the first {@code broken} answers mid-body and then answers in full. */
	private void proxyAnswering(final int broken, final String status, final String body) throws Exception {
		// Port 0 lets the system pick a free port, which is read back for http.proxyPort.
		proxy = new ServerSocket(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// n counts connections: the first `broken` of them get cut answers, and every
					// later one gets a full answer.
					for (int n = 0;; n++) {
						Socket socket = proxy.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						// Reads the request only up to the empty line that ends its headers; any
						// request body is left unread.
						while (!in.readLine().isEmpty()) {
						}
						byte[] bytes = body.getBytes("UTF-8");
						OutputStream out = socket.getOutputStream();
						if (n < broken) {
							// The chunked answer announces one chunk of the full length, sends
							// only half of it, and closes. For the 25-byte body of the first two
							// tests, the header says 19 (hex) and only 12 bytes follow, so the
							// client's read breaks off.
							out.write(("HTTP/1.1 " + status + "\r\nTransfer-Encoding: chunked\r\n\r\n"
									+ Integer.toHexString(bytes.length) + "\r\n").getBytes("UTF-8"));
							out.write(bytes, 0, bytes.length / 2);
						} else {
							// The full answer carries Content-Length and Connection: close, so the
							// next try opens a new connection and counts as a new n.
							out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
							out.write(bytes);
						}
						out.flush();
						socket.close();
					}
				} catch (Exception e) {
					// the proxy is closed
				}
			}
		});
		// The thread is a daemon, so a thread blocked in accept does not keep the JVM up. Closing
		// the socket in restore makes accept throw, and the catch ends the loop.
		thread.setDaemon(true);
		thread.start();
	}

	private void fetchDaren() {
		RankApi api = RankApi.createOssService(RuntimeEnvironment.getApplication());
		ResultCallback listener = new ResultCallback() {
			@Override
			public void onResult(int code, TaskHolder holder) {
				// Every report must come under code 1055; the holder is kept even when it is null.
				assertEquals(1055, code);
				results.add(holder);
			}
		};
		api.addListener(listener);
		try {
			api.fetchDarenRankDaily("1", 0, 10);
		} finally {
			api.removeListener(listener);
		}
	}

	@After
	public void restore() throws Exception {
		proxy.close();
		StandInServer.start();
	}

	@Test
	public void aBrokenAnswerIsTriedAgain() throws Exception {
		// One cut answer, then a full one: the second try gets the whole body.
		proxyAnswering(1, "200 OK", "{\"rank\":3,\"rankArray\":[]}");
		fetchDaren();
		assertEquals("{\"rank\":3,\"rankArray\":[]}", results.get(0).name);
	}

	@Test
	public void twoBrokenAnswersAreReportedAsNull() throws Exception {
		proxyAnswering(2, "200 OK", "{\"rank\":3,\"rankArray\":[]}");
		fetchDaren();
		// Both tries are cut, which gives exactly one report with a null holder.
		assertEquals(1, results.size());
		assertNull(results.get(0));
	}

	@Test
	public void anAnswerOtherThan200GivesAnEmptyBody() throws Exception {
		// The 404 is served in full, yet the holder's name is empty rather than "missing".
		proxyAnswering(0, "404 Not Found", "missing");
		fetchDaren();
		assertEquals("", results.get(0).name);
	}
}
