/*
 * Sends one plain-text message through the given SMTP host, and uses a port only when one is
 * given. When an SMTP user is given, authentication is switched on and the user and password are
 * supplied on demand.
 */
package com.belmebex.mp2kmobile;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail through an SMTP server (the generated trade password).
 * The SMTP user and password are used only when a user is given.
 */
public class MailClient {

	public void sendMail(String smtpServer, String smtpPort, final String smtpUser, final String smtpPassword,
			String fromEmail, String toEmail, String subject, String body) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpServer);
		if (smtpPort != null && smtpPort.trim().length() > 0)
			props.put("mail.smtp.port", smtpPort.trim());
		Session session;
		// A null or blank user gives an unauthenticated session, and smtpPassword is then ignored.
		if (smtpUser != null && smtpUser.trim().length() > 0) {
			props.put("mail.smtp.auth", "true");
			session = Session.getInstance(props, new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(smtpUser, smtpPassword);
				}
			});
		} else
			session = Session.getInstance(props);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(fromEmail));
		// InternetAddress.parse accepts a comma-separated list, so toEmail may name several
		// recipients.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toEmail));
		message.setSubject(subject);
		message.setText(body);
		// Any connection or send failure reaches the caller as an exception.
		Transport.send(message);
	}
}
