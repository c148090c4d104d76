/*
 * Robolectric tests that play display hosts on loopback addresses. Each test creates IpmsgService,
 * which binds port 2425, then sends it real UDP announcements from 127.0.0.x sockets and waits on
 * the main looper for the chooser, host list and screen activity to react. tearDown destroys the
 * service so the next test can bind the port again.
 */
package com.telrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.telrafen.service.IpmsgService.*;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.telrafen.common.*;
import com.telrafen.display.data.IpmsgApplication;
import com.telrafen.display.ui.*;
import com.telrafen.service.IpmsgService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.*;
import java.util.function.BooleanSupplier;

/** The test plays the display hosts. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private IpmsgApplication app;
	private ServiceController<IpmsgService> service;
	private DatagramSocket host;
	private ActivityController<ChoiceScreenInteractUserActivity> opened;

	@Before
	public void setUp() throws Exception {
		app = (IpmsgApplication) RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(IpmsgService.class).create();
		// A distinct source address makes this socket a host of its own, since the service tells
		// hosts apart by address.
		host = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"));
	}

	@After
	public void tearDown() {
		service.destroy();
		host.close();
	}

	private static void send(DatagramSocket from, int command, String user, String type, String version) throws Exception {
		// Ten fields plus a MAC containing colons, which the service keeps whole; user, command,
		// platform type and version vary per call.
		byte[] b = ("1:7:" + user + ":pc:" + command + ":group:" + type + ":" + version + ":head_01:00:1a:2b:3c").getBytes();
		from.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), IpmsgService.PORT));
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls up to 800 times at 10 ms, about 8 seconds, idling the main looper each time so
		// posts from the service's socket threads run.
		for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private ChoiceScreenInteractUserActivity openChooser() {
		Intent intent = new Intent(app, ChoiceScreenInteractUserActivity.class)
				.putExtra("filePath", new File(app.getFilesDir(), "screen.png").getPath());
		opened = Robolectric.buildActivity(ChoiceScreenInteractUserActivity.class, intent).setup();
		return opened.get();
	}

	@Test
	public void compareVersionIsTrueOnlyForALowerVersion() {
		assertTrue(Public_Tools.compareVersion("0.9") && Public_Tools.compareVersion("0"));
		assertFalse(Public_Tools.compareVersion(Public_Tools.VERSION) || Public_Tools.compareVersion("1.0.0"));
		assertFalse(Public_Tools.compareVersion("1.0.1") || Public_Tools.compareVersion("1.10"));
	}

	@Test
	public void launcherStartsServiceAndChooser() {
		// IpmsgApplication.onCreate has already requested the service start.
		assertEquals(IpmsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(ChoiceScreenInteractUserActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("filePath").startsWith(app.getFilesDir().getPath()));
		assertTrue(start.isFinishing());
	}

	@Test
	public void chooserListsOnlyEligibleHosts() throws Exception {
		send(host, ENTRY, "alice", "2001", Public_Tools.VERSION);
		String local = Public_Tools.getLocalHostInfo().IpAddr.netAddr.getHostAddress();
		// Each row is address, platform type and version. With alice these make five hosts, and
		// only alice (platform 2001, same version) is expected to be listed. An unknown platform
		// 3000, a lower version, a non-numeric platform and the device's own address are expected
		// to be left out.
		String[][] others = {{"127.0.0.3", "3000", "1"}, {"127.0.0.4", "2000", "0.9"}, {"127.0.0.5", "zz", "1"}, {local, "2000", "1"}};
		for (String[] o : others) {
			try (DatagramSocket from = new DatagramSocket(0, InetAddress.getByName(o[0]))) {
				send(from, ENTRY, "other", o[1], o[2]);
			}
		}
		// Five entries show that the service keeps every host, so any filtering is the chooser's.
		waitFor(() -> service.get().userList.size() == 5);
		ChoiceScreenInteractUserActivity chooser = openChooser();
		ListView list = chooser.findViewById(R.id.listv_choiceuser);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("alice", ((TextView) row.findViewById(R.id.textv_username)).getText().toString());
		assertEquals("127.0.0.2", ((TextView) row.findViewById(R.id.textv_userip)).getText().toString());
		Bitmap head = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imagev_head)).getDrawable()).getBitmap();
		assertTrue(head.sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.head_01)));
		assertEquals(View.GONE, chooser.findViewById(R.id.textview_notifycontent).getVisibility());
		chooser.findViewById(R.id.btn_back_choiceuser).performClick();
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void openChooserFollowsHostsThatArriveChangeAndLeave() throws Exception {
		ChoiceScreenInteractUserActivity chooser = openChooser();
		ListView list = chooser.findViewById(R.id.listv_choiceuser);
		View notice = chooser.findViewById(R.id.textview_notifycontent);
		assertEquals(View.VISIBLE, notice.getVisibility());
		send(host, ENTRY, "alice", "2001", Public_Tools.VERSION);
		waitFor(() -> list.getAdapter().getCount() == 1 && notice.getVisibility() == View.GONE);
		// Same source address as alice, so ANSENTRY replaces her row with bob rather than adding
		// one.
		send(host, ANSENTRY, "bob", "2001", Public_Tools.VERSION);
		waitFor(() -> "bob".equals(((HostInformation) list.getAdapter().getItem(0)).pszUserName));
		// EXIT matches by address, which leaves the list empty and shows the notice again.
		send(host, EXIT, "bob", "2001", Public_Tools.VERSION);
		waitFor(() -> list.getAdapter().getCount() == 0 && notice.getVisibility() == View.VISIBLE);
		opened.destroy();
		// Destroying the chooser must unregister its handler.
		assertTrue(service.get().ehList.isEmpty());
	}

	@Test
	public void chosenHostsScreenIsShown() throws Exception {
		send(host, ENTRY, "alice", "2000", Public_Tools.VERSION);
		waitFor(() -> service.get().userList.size() == 1);
		ChoiceScreenInteractUserActivity chooser = openChooser();
		((ListView) chooser.findViewById(R.id.listv_choiceuser)).performItemClick(null, 0, 0);
		// Clicking the row stores, as the chosen host, the same HostInformation object the service
		// holds.
		assertSame(service.get().userList.get(0), app.g_hostInforScreenInteract);
		assertTrue(chooser.isFinishing());
		DatagramPacket request = new DatagramPacket(new byte[512], 512);
		host.setSoTimeout(5000);
		// The screen request arrives at the host socket; its sixth field is the Screen name.
		host.receive(request);
		assertEquals("begin", new String(request.getData(), 0, request.getLength()).split(":")[5]);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenInteractActivity.class.getName(), started.getComponent().getClassName());
		ScreenInteractActivity screen = Robolectric.buildActivity(ScreenInteractActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.progressbar_screeninteract).getVisibility());
		// Before any image is pushed, the progress bar shows and the screennotify toast is
		// expected.
		waitFor(() -> screen.getString(R.string.screennotify).equals(ShadowToast.getTextOfLatestToast()));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ImageView image = screen.findViewById(R.id.imageview_screen);
		// Pushing a 3 by 2 PNG should fill the image view; a width of 3 shows that the decoded
		// image is this one.
		push(request, png.toByteArray());
		waitFor(() -> image.getDrawable() != null);
		assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Bytes that do not decode should give the imagedamage toast instead.
		push(request, "not an image".getBytes());
		waitFor(() -> screen.getString(R.string.imagedamage).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void push(DatagramPacket request, byte[] data) throws Exception {
		// The request came from the service's UDP socket on 2425, and the TCP server listens on
		// the same port, so connecting back to the request's source reaches it.
		try (Socket socket = new Socket(request.getAddress(), request.getPort())) {
			socket.getOutputStream().write(data);
		}
	}
}
