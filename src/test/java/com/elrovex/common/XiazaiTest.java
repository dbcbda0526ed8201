/*
 * Checks that Xiazai leaves no file under zozn/apks when a download's chunked body stops after one
 * chunk and the connection closes.
 */
package com.elrovex.common;

import static org.junit.Assert.assertFalse;

import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import com.elrovex.clinic.ClinicTest;

public class XiazaiTest extends ClinicTest {

	/** The server sends the headers and part of the body, then the connection drops. */
	@Test
	public void downloadCutOffMidwayLeavesNoFile() throws Exception {
		// Port 0 picks any free port on the loopback address; a backlog of one is enough for the
		// single download.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The download runs on its own thread, so the server can accept it after this call
			// returns.
			Xiazai.xiazai("http://127.0.0.1:" + server.getLocalPort() + "/a.apk", "a.apk");
			try (Socket s = server.accept()) {
				InputStream in = s.getInputStream();
				// Reads the request until the blank line ending its headers: n counts matched
				// characters of CRLF CRLF and falls back to 0 on any mismatch.
				for (int n = 0; n < 4; ) {
					n = in.read() == "\r\n\r\n".charAt(n) ? n + 1 : 0;
				}
				// One seven-byte chunk and no closing zero-length chunk, so closing the socket
				// cuts the body short.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n7\r\npartial\r\n".getBytes());
			}
			// Waits until the download thread has ended before checking for the file.
			settle(Xiazai.class);
		}
		assertFalse(new File(Environment.getExternalStorageDirectory(), "zozn/apks/a.apk").exists());
	}
}
