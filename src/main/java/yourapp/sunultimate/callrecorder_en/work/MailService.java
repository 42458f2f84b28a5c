/*
 * Builds an SMTP session from the private "mail_sent_preference" store, with authentication and
 * STARTTLS. It composes a multipart mail of a UTF-8 text part and an optional file part and sends
 * it with Transport.send, blocking the calling thread. The result, success or the error's message,
 * is posted to the main thread as a long Toast.
 */
package yourapp.sunultimate.callrecorder_en.work;

import android.app.IntentService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import yourapp.sunultimate.callrecorder_en.R;
import yourapp.sunultimate.callrecorder_en.tools.Logger;

/**
 * The one sending routine of the mail services: sends a mail with the SMTP settings of the
 * "mail_sent_preference" store, on the service's worker thread, then tells the user whether it
 * went. The service stops when its work is done.
 */
public abstract class MailService extends IntentService {

	/**
	 * The name is the one IntentService gives its worker thread.
	 */
	protected MailService(String name) {
		super(name);
	}

	/** Sends the text under the subject, with the attachment unless it is null. */
	protected void send(String subject, String text, File attachment) {
		final SharedPreferences settings = getSharedPreferences("mail_sent_preference", Context.MODE_PRIVATE);
		Properties properties = new Properties();
		// The empty host and the port default "25" are strings, as JavaMail reads them.
		properties.put("mail.smtp.host", settings.getString("settings_mail_host", ""));
		properties.put("mail.smtp.port", settings.getString("settings_mail_port", "25"));
		properties.put("mail.smtp.auth", "true");
		properties.put("mail.smtp.starttls.enable", "true");
		// Connecting and reading each give up after 20000 ms, so a silent server does not hold the
		// worker.
		properties.put("mail.smtp.connectiontimeout", "20000");
		properties.put("mail.smtp.timeout", "20000");
		Session session = Session.getInstance(properties, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// The credentials are read when the session asks for them during the send, so they
				// are the ones stored at that time.
				return new PasswordAuthentication(settings.getString("settings_mail_account", ""),
						settings.getString("settings_mail_password", ""));
			}
		});
		String result;
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(settings.getString("settings_mail_account", "")));
			// InternetAddress.parse takes a comma-separated list, so several recipients can be
			// stored in one field.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(settings.getString("settings_mail_to", "")));
			message.setSubject(subject, "UTF-8");
			MimeMultipart content = new MimeMultipart();
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(text, "UTF-8");
			content.addBodyPart(textPart);
			if (attachment != null) {
				MimeBodyPart filePart = new MimeBodyPart();
				filePart.attachFile(attachment);
				content.addBodyPart(filePart);
			}
			message.setContent(content);
			// Blocks until the server accepts the mail or fails; failures arrive as
			// MessagingException.
			Transport.send(message);
			result = getString(R.string.mail_sent);
		} catch (MessagingException | IOException e) {
			Logger.log(e.toString());
			result = getString(R.string.mail_failed) + e.getMessage();
		}
		final String shown = result;
		// A Toast needs a looper thread, so the message is posted to the main one.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), shown, Toast.LENGTH_LONG).show();
			}
		});
	}
}
