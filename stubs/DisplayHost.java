// Stand-in for the display host, the program on the other machine that this project does not hold.
// It announces itself to the app, pushes the image file over TCP for each screen request, and leaves
// when its standard input closes.
// java stubs/DisplayHost.java BIND_ADDRESS APP_ADDRESS APP_PORT USER PLATFORM_TYPE VERSION HEAD_IMAGE IMAGE_FILE
import java.io.IOException;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Answers only packets whose fifth field is 4096 by opening TCP to the packet's source address and
 * port, which the app's ServerSocket shares.
 */
public class DisplayHost {

	public static void main(String[] a) throws Exception {
		InetAddress bind = InetAddress.getByName(a[0]);
		DatagramSocket socket = new DatagramSocket(0, bind);
		InetSocketAddress app = new InetSocketAddress(a[1], Integer.parseInt(a[2]));
		send(socket, app, 1, a);
		new Thread(() -> {
			byte[] buf = new byte[8192];
			while (true) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);
					if (new String(buf, 0, p.getLength(), "UTF-8").split(":")[4].equals("4096")) {
						try (Socket s = new Socket(p.getAddress(), p.getPort(), bind, 0)) {
							Files.copy(Paths.get(a[7]), s.getOutputStream());
						}
					}
				} catch (IOException e) {
					return;
				}
			}
		}).start();
		while (System.in.read() >= 0) {
		}
		send(socket, app, 2, a);
		System.exit(0);
	}

	static void send(DatagramSocket socket, InetSocketAddress to, int command, String[] a) throws IOException {
		byte[] b = String.join(":", "1", "" + System.currentTimeMillis(), a[3], "display-host", "" + command,
				"display", a[4], a[5], a[6], "00:00:00:00:00:00").getBytes("UTF-8");
		socket.send(new DatagramPacket(b, b.length, to));
	}
}
