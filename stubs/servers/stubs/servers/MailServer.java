/*
 * Stand-in for the operator's mail servers (IMAP 127.0.0.1:143, SMTP 127.0.0.1:25, plain text,
 * the ports the app's IMAP/SMTP clients use by default), served by GreenMail. Per account of the
 * Model it holds the eFax mailbox (login EfaxEmail / EfaxEmailPw, folders fax_in and Trash, a
 * quota on INBOX) and the voicemail mailbox (login NetEmailUsername / NetEmailPassword, INBOX),
 * seeded with a few messages in the formats the app lists:
 * eFax "Fax from <number>" with a PDF attachment, voicemail "Voice message from <number> - <name>"
 * with an IMA-ADPCM WAV attachment (mono, 8 kHz, 256-byte blocks, 60-byte header).
 */
package stubs.servers;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Quota;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

final class MailServer {

	static final int IMAP_PORT = 143;
	static final int SMTP_PORT = 25;

	private final GreenMail greenMail = new GreenMail(new ServerSetup[] {
			new ServerSetup(IMAP_PORT, StandIns.LOOPBACK, ServerSetup.PROTOCOL_IMAP),
			new ServerSetup(SMTP_PORT, StandIns.LOOPBACK, ServerSetup.PROTOCOL_SMTP) });

	void start(Model m) throws Exception {
		greenMail.start();
		seed(m);
	}

	/** Empties every mailbox and seeds the accounts of m afresh. */
	void reset(Model m) throws Exception {
		greenMail.reset();
		seed(m);
	}

	GreenMail greenMail() {
		return greenMail;
	}

	private void seed(Model m) throws Exception {
		ImapHostManager imap = greenMail.getManagers().getImapHostManager();
		Session session = Session.getInstance(new Properties());
		long now = System.currentTimeMillis();
		for (Model.Account a : m.accounts.values()) {
			String faxLogin = a.p("EfaxEmail");
			GreenMailUser fax = greenMail.setUser(faxLogin + "@mail.example", faxLogin, a.p("EfaxEmailPw"));
			MailFolder faxIn = imap.createMailbox(fax, "fax_in");
			MailFolder trash = imap.createMailbox(fax, "Trash");
			faxIn.appendMessage(fax(session, fax.getEmail(), "23456789", 1, now - 3600000L), new Flags(), new Date(now - 3600000L));
			faxIn.appendMessage(fax(session, fax.getEmail(), "28765432", 2, now - 3 * 86400000L), new Flags(Flags.Flag.SEEN),
					new Date(now - 3 * 86400000L));
			trash.appendMessage(fax(session, fax.getEmail(), "21112222", 3, now - 10 * 86400000L), new Flags(Flags.Flag.SEEN),
					new Date(now - 10 * 86400000L));
			Quota quota = new Quota("INBOX");
			quota.setResourceLimit("STORAGE", 10240);
			imap.getStore().setQuota(quota, fax.getQualifiedMailboxName());

			String vmLogin = a.p("NetEmailUsername");
			GreenMailUser vm = greenMail.setUser(vmLogin + "@mail.example", vmLogin, a.p("NetEmailPassword"));
			MailFolder inbox = imap.getInbox(vm);
			inbox.appendMessage(voicemail(session, vm.getEmail(), "23456789 - Alice Chan", 1, now - 7200000L), new Flags(),
					new Date(now - 7200000L));
			inbox.appendMessage(voicemail(session, vm.getEmail(), "98765432 - unavailable", 2, now - 2 * 86400000L),
					new Flags(Flags.Flag.SEEN), new Date(now - 2 * 86400000L));
		}
	}

	private static MimeMessage fax(Session s, String to, String from, int n, long time) throws Exception {
		String file = String.format("fax_%04d.pdf", n);
		return message(s, from + "@fax.example.test", to, "Fax from " + from, time,
				"You have received a 1 page fax from " + from + ".", file, "application/pdf", WebServer.pdf("Fax from " + from));
	}

	private static MimeMessage voicemail(Session s, String to, String caller, int n, long time) throws Exception {
		String file = String.format("msg%04d.wav", n);
		return message(s, caller.split(" ")[0] + "@vm.example.test", to, "Voice message from " + caller, time,
				"You have a new voice message from " + caller + ".", file, "audio/wav", wav(1.5, 440 + 110 * n));
	}

	private static MimeMessage message(Session s, String from, String to, String subject, long time, String text, String file,
			String type, byte[] attachment) throws Exception {
		MimeMessage msg = new MimeMessage(s);
		msg.setFrom(new InternetAddress(from));
		msg.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
		msg.setSubject(subject);
		msg.setSentDate(new Date(time));
		MimeBodyPart body = new MimeBodyPart();
		body.setText(text, "UTF-8");
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment, type)));
		part.setFileName(file);
		part.setDisposition(MimeBodyPart.ATTACHMENT);
		MimeMultipart mixed = new MimeMultipart("mixed");
		mixed.addBodyPart(body);
		mixed.addBodyPart(part);
		msg.setContent(mixed);
		msg.saveChanges();
		return msg;
	}

	private static final int[] STEPS = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55,
			60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
			598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660,
			4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500,
			20350, 22385, 24623, 27086, 29794, 32767 };
	private static final int[] INDEX_ADJUST = { -1, -1, -1, -1, 2, 4, 6, 8 };

	/** A tone as an IMA-ADPCM WAV: mono, 8000 Hz, 256-byte blocks of 505 samples, 60-byte header. */
	static byte[] wav(double seconds, double hz) {
		int blocks = (int) Math.ceil(seconds * 8000 / 505);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int n = 0;
		int index = 0;
		for (int b = 0; b < blocks; b++) {
			int predictor = sample(n++, hz);
			le(data, predictor, 2);
			data.write(index);
			data.write(0);
			for (int i = 0; i < 252; i++) {
				int[] state = { predictor, index };
				int low = encode(sample(n++, hz), state);
				int high = encode(sample(n++, hz), state);
				predictor = state[0];
				index = state[1];
				data.write(low | high << 4);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes());
		le(out, 52 + data.size(), 4);
		out.writeBytes("WAVEfmt ".getBytes());
		le(out, 20, 4);
		le(out, 0x11, 2);
		le(out, 1, 2);
		le(out, 8000, 4);
		le(out, 8000 * 256 / 505, 4);
		le(out, 256, 2);
		le(out, 4, 2);
		le(out, 2, 2);
		le(out, 505, 2);
		out.writeBytes("fact".getBytes());
		le(out, 4, 4);
		le(out, blocks * 505, 4);
		out.writeBytes("data".getBytes());
		le(out, data.size(), 4);
		out.writeBytes(data.toByteArray());
		return out.toByteArray();
	}

	private static int sample(int n, double hz) {
		return (int) (8000 * Math.sin(2 * Math.PI * hz * n / 8000));
	}

	/** One IMA-ADPCM nibble; state = {predictor, step index}, updated. */
	private static int encode(int sample, int[] state) {
		int step = STEPS[state[1]];
		int diff = sample - state[0];
		int code = 0;
		if (diff < 0) {
			code = 8;
			diff = -diff;
		}
		int delta = step >> 3;
		if (diff >= step) {
			code |= 4;
			diff -= step;
			delta += step;
		}
		step >>= 1;
		if (diff >= step) {
			code |= 2;
			diff -= step;
			delta += step;
		}
		step >>= 1;
		if (diff >= step) {
			code |= 1;
			delta += step;
		}
		state[0] = Math.max(-32768, Math.min(32767, state[0] + ((code & 8) != 0 ? -delta : delta)));
		state[1] = Math.max(0, Math.min(88, state[1] + INDEX_ADJUST[code & 7]));
		return code;
	}

	private static void le(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >> 8 * i & 0xff);
		}
	}
}
