/*
 * Stand-in for the parking device (the recorder that the app's NetCore talks to), which can't be
 * had here. A TCP server on loopback speaking NetCore's protocol: each packet is a 4-byte packet id
 * and a 4-byte data length (big-endian), then the data; it answers each request with a packet of
 * the same id. It checks user and password, answers the bypass with its [DEVICE_INFO], keeps the
 * phones that attach (token -> registration name) and answers keep-alive, record dates and
 * intelligent-search info from stubs/device.properties (keeping the dates it is asked for).
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceStandIn {
	public final Map<String, String> registrations = new ConcurrentHashMap<>();
	public final List<Integer> intelliDates = new CopyOnWriteArrayList<>();
	private final Properties data = new Properties();
	private final ServerSocket server;

	public DeviceStandIn(int port) throws IOException {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/device.properties"), StandardCharsets.UTF_8)) {
			data.load(in);
		}
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::accept, "device-standin");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "device-standin-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				int id = in.readInt();
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				byte[] answer = answer(id, ByteBuffer.wrap(body));
				out.writeInt(id);
				out.writeInt(answer.length);
				out.write(answer);
				out.flush();
			}
		} catch (IOException e) {
			// the phone closed the link
		}
	}

	private byte[] answer(int id, ByteBuffer body) {
		switch (id) {
			case 0x0A000100: // bypass: device info
				return ("[DEVICE_INFO]\nVER=3\nMODEL_NAME=PARKING_NVR\nCAM_MAX=" + data.getProperty("cam_max")
						+ "\nVOD_MULTI_SYNC_VER=5").getBytes(StandardCharsets.US_ASCII);
			case 0x0A000001: { // login: 0, 4 (user id) or 5 (password)
				String user = string(body);
				String password = string(body);
				int result = !user.equals(data.getProperty("user")) ? 4 : !password.equals(data.getProperty("password")) ? 5 : 0;
				return ByteBuffer.allocate(4).putInt(result).array();
			}
			case 0x0A0B0001: { // attach: deviceType, registration name, token
				body.get();
				String name = string(body);
				registrations.put(string(body), name);
				return new byte[] {1};
			}
			case 0x0A0B0002: // detach: deviceType, token
				body.get();
				return new byte[] {(byte) (registrations.remove(string(body)) != null ? 1 : 0)};
			case 0x0A0B0100: { // registration check: deviceType, token -> registered, name
				body.get();
				String name = registrations.getOrDefault(string(body), "");
				byte[] n = name.getBytes(StandardCharsets.ISO_8859_1);
				return ByteBuffer.allocate(3 + n.length).put((byte) (name.isEmpty() ? 0 : 1))
						.putShort((short) n.length).put(n).array();
			}
			case 0x0A000300: { // record dates: yyyymmdd -> one flag for each day of its month
				int month = body.getInt() / 100;
				List<String> dates = Arrays.asList(data.getProperty("record_dates", "").split(","));
				byte[] flags = new byte[31];
				for (int d = 1; d <= 31; d++)
					flags[d - 1] = (byte) (dates.contains(String.valueOf(month * 100 + d)) ? 1 : 0);
				return flags;
			}
			case 0x0A000400: { // intelligent search: date, channel mask -> mask, count of each masked channel
				int date = body.getInt();
				intelliDates.add(date);
				String[] counts = data.getProperty("intelli." + date, "").split(",");
				int mask = body.getInt();
				ByteBuffer b = ByteBuffer.allocate(4 + counts.length).putInt(mask);
				for (int ch = 0; ch < counts.length; ch++)
					if ((mask & (1 << ch)) != 0 && !counts[ch].isEmpty())
						b.put((byte) Integer.parseInt(counts[ch]));
				return Arrays.copyOf(b.array(), b.position());
			}
			default: // keep-alive and anything else: an empty answer of the same id
				return new byte[0];
		}
	}

	private static String string(ByteBuffer body) {
		byte[] b = new byte[body.getShort() & 0xFFFF];
		body.get(b);
		return new String(b, StandardCharsets.ISO_8859_1);
	}
}
