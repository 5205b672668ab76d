/*
 * Stand-in for com.chilkatsoft.CkEmail of the Chilkat IMAP/SMTP library (commercial, not served by
 * any registry), backed by JavaMail. Written from the callers (EfaxActivity, EfaxTrashBoxActivity,
 * VoicemailActivityLite): an email read from the IMAP server (headers only from
 * CkImap.FetchHeaders, the whole message from CkImap.FetchSingle) or composed for CkMailMan.SendEmail.
 * Only the members the callers use.
 */
package com.chilkatsoft;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

public class CkEmail {

	/** One attachment: its name, its size in bytes and, for a whole message, its decoded bytes. */
	static class Attachment {
		String name;
		int size;
		String contentType;
		byte[] data;
	}

	String subject = "";
	String from = "";
	final List<InternetAddress> to = new ArrayList<InternetAddress>();
	Date date;
	int uid = -1;
	Flags flags = new Flags();
	/** For a composed email: the one body and its content type; for a read one: the plain part. */
	String textBody;
	String textContentType = "text/plain";
	String htmlBody;
	final List<Attachment> attachments = new ArrayList<Attachment>();

	public CkEmail() {
	}

	// ---------------------------------------------------------------- reading

	public String subject() {
		return subject;
	}

	/** The bare address of the sender, e.g. "23456789@fax.example.test". */
	public String fromAddress() {
		return from;
	}

	public int GetImapUid() {
		return uid;
	}

	/** Fills t with the email's date in the local time zone (1-based month, day of month). */
	public void get_LocalDate(SYSTEMTIME t) {
		if (date == null) {
			return;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		t.wYear = c.get(Calendar.YEAR);
		t.wMonth = c.get(Calendar.MONTH) + 1;
		t.wDay = c.get(Calendar.DAY_OF_MONTH);
		t.wHour = c.get(Calendar.HOUR_OF_DAY);
		t.wMinute = c.get(Calendar.MINUTE);
	}

	public boolean HasHtmlBody() {
		return htmlBody != null;
	}

	public String getHtmlBody() {
		return htmlBody;
	}

	public String getPlainTextBody() {
		return textBody == null ? "" : textBody;
	}

	/** Renames attachment index; the name is used by SaveAttachedFile. */
	public void SetAttachmentFilename(int index, String filename) {
		if (index >= 0 && index < attachments.size()) {
			attachments.get(index).name = filename;
		}
	}

	/** Writes attachment index into dirPath (created if missing) under its name. */
	public boolean SaveAttachedFile(int index, String dirPath) {
		if (index < 0 || index >= attachments.size() || attachments.get(index).data == null) {
			return false;
		}
		Attachment a = attachments.get(index);
		File dir = new File(dirPath);
		dir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(dir, a.name));
			try {
				out.write(a.data);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- composing

	public void put_Subject(String s) {
		subject = s;
	}

	public void put_From(String s) {
		from = s;
	}

	public void put_Body(String s) {
		textBody = s;
		textContentType = "text/plain";
		htmlBody = null;
	}

	public void SetHtmlBody(String html) {
		htmlBody = html;
		textBody = null;
	}

	public void SetTextBody(String text, String contentType) {
		textBody = text;
		textContentType = contentType;
		htmlBody = null;
	}

	public void AddTo(String name, String address) {
		try {
			to.add(new InternetAddress(address, name == null || name.length() == 0 ? null : name, "UTF-8"));
		} catch (Exception e) {
			// an address JavaMail cannot take is left out
		}
	}

	/** Attaches the file at path; returns its content type, or null if the file cannot be read. */
	public String addFileAttachment(String path) {
		try {
			File f = new File(path);
			Attachment a = new Attachment();
			a.name = f.getName();
			a.data = Files.readAllBytes(f.toPath());
			a.size = a.data.length;
			a.contentType = URLConnection.guessContentTypeFromName(a.name);
			if (a.contentType == null) {
				a.contentType = "application/octet-stream";
			}
			attachments.add(a);
			return a.contentType;
		} catch (Exception e) {
			return null;
		}
	}

	/** The composed email as a MimeMessage for sending. */
	MimeMessage toMimeMessage(Session session) throws MessagingException {
		MimeMessage m = new MimeMessage(session);
		if (from != null && from.length() > 0) {
			m.setFrom(new InternetAddress(from));
		}
		m.setRecipients(Message.RecipientType.TO, to.toArray(new Address[0]));
		m.setSubject(subject, "UTF-8");
		m.setSentDate(new Date());
		String text = htmlBody != null ? htmlBody : (textBody == null ? "" : textBody);
		String subtype = htmlBody != null ? "html" : textSubtype(textContentType);
		if (attachments.isEmpty()) {
			m.setText(text, "UTF-8", subtype);
		} else {
			MimeMultipart mp = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			body.setText(text, "UTF-8", subtype);
			mp.addBodyPart(body);
			for (Attachment a : attachments) {
				MimeBodyPart p = new MimeBodyPart();
				p.setDataHandler(new DataHandler(new ByteArrayDataSource(a.data, a.contentType)));
				p.setFileName(a.name);
				p.setDisposition(Part.ATTACHMENT);
				mp.addBodyPart(p);
			}
			m.setContent(mp);
		}
		m.saveChanges();
		return m;
	}

	private static String textSubtype(String contentType) {
		if (contentType != null && contentType.toLowerCase().startsWith("text/")) {
			return contentType.substring(5).split(";")[0].trim();
		}
		return "plain";
	}

	// ---------------------------------------------------------------- from JavaMail

	/**
	 * Reads m into a CkEmail. With whole == false only the envelope, flags and body structure are
	 * used (nothing is downloaded); with whole == true m is a complete local copy and the bodies and
	 * attachment bytes are read too.
	 */
	static CkEmail from(Message m, int uid, Flags flags, boolean whole) throws Exception {
		CkEmail e = new CkEmail();
		e.uid = uid;
		e.flags = flags == null ? new Flags() : flags;
		e.subject = m.getSubject() == null ? "" : m.getSubject();
		Address[] f = m.getFrom();
		if (f != null && f.length > 0) {
			e.from = f[0] instanceof InternetAddress ? ((InternetAddress) f[0]).getAddress() : f[0].toString();
		}
		e.date = m.getSentDate() != null ? m.getSentDate() : m.getReceivedDate();
		e.readPart(m, whole);
		return e;
	}

	private void readPart(Part p, boolean whole) throws Exception {
		if (p.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) p.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				readPart(mp.getBodyPart(i), whole);
			}
			return;
		}
		String name = p.getFileName();
		if (name != null || Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition())) {
			Attachment a = new Attachment();
			a.name = name == null ? "" : MimeUtility.decodeText(name);
			a.contentType = p.getContentType();
			if (whole) {
				a.data = readAll(p.getInputStream());
				a.size = a.data.length;
			} else {
				a.size = decodedSize(p);
			}
			attachments.add(a);
		} else if (whole && p.isMimeType("text/plain") && textBody == null) {
			textBody = String.valueOf(p.getContent());
		} else if (whole && p.isMimeType("text/html") && htmlBody == null) {
			htmlBody = String.valueOf(p.getContent());
		}
	}

	/**
	 * The body structure gives the encoded size; for base64 (76 characters + CRLF a line) this
	 * estimates the decoded size.
	 */
	private static int decodedSize(Part p) throws MessagingException {
		int size = p.getSize();
		if (size > 0 && p instanceof MimePart && "base64".equalsIgnoreCase(((MimePart) p).getEncoding())) {
			int lines = (size + 77) / 78;
			return Math.max(0, (size - 2 * lines) * 3 / 4);
		}
		return size;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
