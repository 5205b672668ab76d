/*
 * Stand-in for com.chilkatsoft.CkMailMan of the Chilkat SMTP library (commercial, not served by any
 * registry). Written from the callers (EfaxActivity, EfaxTrashBoxActivity: forwarding a fax); the
 * sending is handed to JavaMail (SMTP on port 25 without SSL, as the callers set neither; AUTH with
 * the user name and password when a user name is set). Only the members the callers use.
 */
package com.chilkatsoft;

import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

public class CkMailMan {

	static final int SMTP_PORT = 25;

	private String smtpHost;
	private String smtpUsername;
	private String smtpPassword;
	private Session session;
	private Transport transport;
	private String lastError = "";

	public CkMailMan() {
	}

	public String lastErrorText() {
		return lastError;
	}

	public void put_SmtpHost(String host) {
		smtpHost = host;
	}

	public void put_SmtpUsername(String username) {
		smtpUsername = username;
	}

	public void put_SmtpPassword(String password) {
		smtpPassword = password;
	}

	/** Connects (once, kept until CloseSmtpConnection) and sends email to its To addresses. */
	public boolean SendEmail(CkEmail email) {
		try {
			if (transport == null || !transport.isConnected()) {
				boolean auth = smtpUsername != null && smtpUsername.length() > 0;
				Properties props = new Properties();
				props.put("mail.smtp.auth", String.valueOf(auth));
				props.put("mail.smtp.connectiontimeout", "30000");
				props.put("mail.smtp.timeout", "30000");
				session = Session.getInstance(props);
				transport = session.getTransport("smtp");
				transport.connect(smtpHost, SMTP_PORT, auth ? smtpUsername : null, auth ? smtpPassword : null);
			}
			MimeMessage m = email.toMimeMessage(session);
			transport.sendMessage(m, m.getAllRecipients());
			lastError = "";
			return true;
		} catch (Exception e) {
			lastError = "SendEmail: " + e.getClass().getSimpleName() + ": " + e.getMessage();
			return false;
		}
	}

	public boolean CloseSmtpConnection() {
		try {
			if (transport != null) {
				transport.close();
			}
			transport = null;
			return true;
		} catch (Exception e) {
			transport = null;
			lastError = "CloseSmtpConnection: " + e.getMessage();
			return false;
		}
	}
}
