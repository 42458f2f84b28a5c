/*
 * Checks that the app's mail path delivers through a local GreenMail SMTP server, which is started
 * fresh before each test and stopped after it. The tests drive Home's row dialog and MailSettings
 * to store mail settings. They then run the mail intent services synchronously with Robolectric's
 * buildIntentService(...).handleIntent() and inspect what GreenMail received and the latest Toast.
 * settings() must run before a service is handled, because the service sends with whatever
 * MailSettings stored. The port is read back from the running server through smtpPort().
 */
package yourapp.sunultimate.callrecorder_en;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yourapp.sunultimate.callrecorder_en.LogsTest.clickItem;
import static yourapp.sunultimate.callrecorder_en.LogsTest.dialog;
import static yourapp.sunultimate.callrecorder_en.LogsTest.text;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import yourapp.sunultimate.callrecorder_en.tools.RecordDirectory;
import yourapp.sunultimate.callrecorder_en.work.YourMailServiceManually;
import yourapp.sunultimate.callrecorder_en.work.YourMailServiceManuallyCalllog;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
	/**
	 * Robolectric's application for the current test, used for strings, the recording path and the
	 * shadow that records started services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private GreenMail greenMail;

	@Before
	public void startServer() {
		// Port 0 with dynamicPort() lets GreenMail pick a free port when it starts, so the port is
		// only known afterwards and is read through smtpPort().
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		greenMail.start();
		greenMail.setUser("me@test.local", "me@test.local", "secret");
	}

	@After
	public void stopServer() {
		// Stopping after every test releases the port so the next @Before can start a new server.
		greenMail.stop();
	}

	/**
	 * Writes a 3000-byte .wav into the Callrecords folder under RecordDirectory's root, giving
	 * emailFromHome a first row to press and the mail an attachment to compare.
	 */
	private File recording() throws Exception {
		File file = new File(new RecordDirectory(app).rootPath + "Callrecords/", "5551234_20240101.wav");
		// The folder may not exist yet in the test file system, and the stream would fail without
		// it.
		file.getParentFile().mkdirs();
		byte[] bytes = new byte[3000];
		for (int i = 0; i < bytes.length; i++) {
			// The int product wraps into a byte, for example i = 40 gives 280, stored as 24, so
			// the content varies and a truncated or shifted attachment fails the byte comparison.
			bytes[i] = (byte) (i * 7);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	/** Home's row dialog, entry "email". */
	private Home emailFromHome() {
		// Mounts storage and registers the providers before Home is built, so its setup sees them.
		PhoneData.install();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Drains posted work so the list has its children before getChildAt(0).
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = home.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		clickItem(dialog(), 10);
		// Lets whatever the entry posts, a dialog or a started service, settle before the caller
		// inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/**
	 * Turns the mail switch on and fills host, port and password as given, with a fixed account
	 * and recipient.
	 */
	private void settings(String host, String port, String password) {
		ActivityController<MailSettings> controller = Robolectric.buildActivity(MailSettings.class).setup();
		MailSettings screen = controller.get();
		((Switch) screen.findViewById(R.id.settings_mail_close_open)).setChecked(true);
		((EditText) screen.findViewById(R.id.settings_mail_host)).setText(host);
		((EditText) screen.findViewById(R.id.settings_mail_port)).setText(port);
		((EditText) screen.findViewById(R.id.settings_mail_account)).setText("me@test.local");
		((EditText) screen.findViewById(R.id.settings_mail_password)).setText(password);
		((EditText) screen.findViewById(R.id.settings_mail_to)).setText("boss@test.local");
		// Running the lifecycle through destroy is what the test relies on to store the fields;
		// recordingIsMailed reopens the screen to check they were kept.
		controller.pause().stop().destroy();
	}

	private String smtpPort() {
		return String.valueOf(greenMail.getSmtp().getPort());
	}

	/** Mail off: the email entry offers the mail settings; turned on there, the recording arrives. */
	@Test
	public void recordingIsMailed() throws Exception {
		File file = recording();
		Home home = emailFromHome();
		// With mail still off, the email entry shows this tip instead of starting a service.
		AlertDialog tip = (AlertDialog) dialog();
		assertEquals(app.getString(R.string.recorder_disabled_tip), text(tip, android.R.id.message));
		tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MailSettings.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Turns mail on with the running server's address, port and the right password.
		settings("127.0.0.1", smtpPort(), "secret");
		MailSettings reopened = Robolectric.buildActivity(MailSettings.class).setup().get();
		assertTrue(((Switch) reopened.findViewById(R.id.settings_mail_close_open)).isChecked());
		assertEquals(smtpPort(), ((EditText) reopened.findViewById(R.id.settings_mail_port)).getText().toString());
		// With mail now on, the same entry starts YourMailServiceManually instead of showing the
		// tip.
		emailFromHome();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(YourMailServiceManually.class.getName(), started.getComponent().getClassName());
		// handleIntent runs the work on the test thread, so the message is delivered before the
		// checks; the idle after it lets the Toast posted to the main looper appear.
		Robolectric.buildIntentService(YourMailServiceManually.class, started).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.mail_sent), ShadowToast.getTextOfLatestToast());

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("boss@test.local", received[0].getAllRecipients()[0].toString());
		// The recording is expected as body part 1 of the multipart, with its file name and exact
		// bytes.
		Multipart parts = (Multipart) received[0].getContent();
		assertEquals(file.getName(), parts.getBodyPart(1).getFileName());
		assertArrayEquals(Files.readAllBytes(file.toPath()),
				parts.getBodyPart(1).getInputStream().readAllBytes());
	}

	/** The per-number counts of Logs go as the text of a mail under their title. */
	@Test
	public void callLogCountsAreMailed() throws Exception {
		settings("127.0.0.1", smtpPort(), "secret");
		// The "title" and "content" extras are expected to become the subject and the text of body
		// part 0.
		Intent intent = new Intent(app, YourMailServiceManuallyCalllog.class)
				.putExtra("title", "Call log(All)").putExtra("content", "5551234: 3\n5559876: 1");
		Robolectric.buildIntentService(YourMailServiceManuallyCalllog.class, intent).create().handleIntent();
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("Call log(All)", received[0].getSubject());
		// SMTP carries CRLF line endings, so they are turned back into "\n" and the trailing
		// newline is trimmed before comparing.
		assertEquals("5551234: 3\n5559876: 1", GreenMailUtil.getBody(
				((Multipart) received[0].getContent()).getBodyPart(0)).replace("\r\n", "\n").trim());
	}

	/** No network: the email entry says so. A wrong password or host is told in a Toast. */
	@Test
	public void failuresAreReported() throws Exception {
		recording();
		// With no active network the email entry is expected to show the no-network message.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		emailFromHome();
		assertEquals(app.getString(R.string.network_is_not_available),
				text(dialog(), android.R.id.message));

		// One intent is reused for both failing sends below.
		Intent intent = new Intent().putExtra("title", "t").putExtra("content", "c");
		settings("127.0.0.1", smtpPort(), "wrong");
		Robolectric.buildIntentService(YourMailServiceManuallyCalllog.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		// The Toast text is passed as the assertion message so a failure shows what was actually
		// shown; only the failure prefix is checked.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.mail_failed)));
		// Names under .invalid never resolve in DNS, so the connection itself fails.
		settings("no-such-host.invalid", smtpPort(), "secret");
		// Clearing the Toasts keeps the next check from passing on the earlier failure's Toast.
		ShadowToast.reset();
		Robolectric.buildIntentService(YourMailServiceManuallyCalllog.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.mail_failed)));
		// Neither the bad password nor the bad host may deliver anything.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
