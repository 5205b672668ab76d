/*
 * Stand-in for com.chilkatsoft.CkImap of the Chilkat IMAP library (commercial jar + native
 * libchilkat, not served by any registry). Written from the callers (EfaxActivity,
 * EfaxTrashBoxActivity, VoicemailActivityLite); the IMAP work is handed to JavaMail
 * (javax.mail, IMAP on port 143 without SSL, as the callers set neither a port nor SSL).
 * Only the members the callers use. UnlockComponent is the library's licence check: no key
 * exists for this stand-in, so it refuses every key and the callers take their IMAP_FAIL_TRIAL
 * path. Methods return false / null on failure and leave the reason in lastErrorText().
 */
package com.chilkatsoft;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;

import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import com.sun.mail.imap.protocol.IMAPProtocol;
import com.sun.mail.imap.protocol.IMAPResponse;

public class CkImap {

	static final int IMAP_PORT = 143;

	/** Seconds. */
	private int connectTimeout = 30;
	private String host;
	private IMAPStore store;
	private IMAPFolder folder;
	private String lastError = "";

	public CkImap() {
	}

	public String lastErrorText() {
		return lastError;
	}

	/** The licence check. There is no valid key: every key is refused. */
	public boolean UnlockComponent(String unlockCode) {
		lastError = "UnlockComponent: the unlock code is not valid; this component is not unlocked.";
		return false;
	}

	public void put_ConnectTimeout(int seconds) {
		connectTimeout = seconds;
	}

	/** Opens the connection to host (port 143); logging in is Login's part. */
	public boolean Connect(String hostname) {
		Disconnect();
		try {
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(hostname, IMAP_PORT), connectTimeout * 1000);
			} finally {
				s.close();
			}
			host = hostname;
			return ok();
		} catch (Exception e) {
			return fail("Connect", e);
		}
	}

	public boolean Login(String login, String password) {
		if (host == null) {
			return fail("Login", "not connected");
		}
		try {
			Properties props = new Properties();
			props.put("mail.imap.connectiontimeout", String.valueOf(connectTimeout * 1000));
			props.put("mail.imap.timeout", String.valueOf(connectTimeout * 1000));
			IMAPStore s = (IMAPStore) Session.getInstance(props).getStore("imap");
			s.connect(host, IMAP_PORT, login, password);
			store = s;
			return ok();
		} catch (Exception e) {
			return fail("Login", e);
		}
	}

	public boolean IsLoggedIn() {
		return store != null && store.isConnected();
	}

	public boolean Disconnect() {
		try {
			if (folder != null && folder.isOpen()) {
				folder.close(false);
			}
		} catch (Exception e) {
			// the connection may already be gone
		}
		try {
			if (store != null) {
				store.close();
			}
		} catch (Exception e) {
			// the connection may already be gone
		}
		folder = null;
		store = null;
		host = null;
		return true;
	}

	/** Selects mailbox (read-write); the selection is what the other calls work on. */
	public boolean SelectMailbox(String mailbox) {
		if (!IsLoggedIn()) {
			return fail("SelectMailbox", "not logged in");
		}
		try {
			if (folder != null && folder.isOpen()) {
				folder.close(false);
			}
			folder = null;
			IMAPFolder f = (IMAPFolder) store.getFolder(mailbox);
			f.open(Folder.READ_WRITE);
			folder = f;
			return ok();
		} catch (Exception e) {
			return fail("SelectMailbox", e);
		}
	}

	/** IMAP SEARCH with criteria as given (e.g. "ALL"); bUid asks for UIDs instead of sequence numbers. */
	public CkMessageSet Search(String criteria, boolean bUid) {
		if (folder == null) {
			fail("Search", "no mailbox selected");
			return null;
		}
		try {
			CkMessageSet set = new CkMessageSet(search((bUid ? "UID SEARCH " : "SEARCH ") + criteria), bUid);
			ok();
			return set;
		} catch (Exception e) {
			fail("Search", e);
			return null;
		}
	}

	public CkMessageSet GetAllUids() {
		return Search("ALL", true);
	}

	/** Envelope, flags and attachment names/sizes of every message in set; no body is downloaded. */
	public CkEmailBundle FetchHeaders(CkMessageSet set) {
		if (folder == null) {
			fail("FetchHeaders", "no mailbox selected");
			return null;
		}
		try {
			Message[] msgs = messages(set);
			FetchProfile fp = new FetchProfile();
			fp.add(FetchProfile.Item.ENVELOPE);
			fp.add(FetchProfile.Item.FLAGS);
			fp.add(FetchProfile.Item.CONTENT_INFO);
			fp.add(UIDFolder.FetchProfileItem.UID);
			folder.fetch(msgs, fp);
			CkEmailBundle bundle = new CkEmailBundle();
			for (Message m : msgs) {
				bundle.emails.add(CkEmail.from(m, (int) folder.getUID(m), m.getFlags(), false));
			}
			ok();
			return bundle;
		} catch (Exception e) {
			fail("FetchHeaders", e);
			return null;
		}
	}

	/** The whole message (downloading it marks it \Seen on the server). */
	public CkEmail FetchSingle(int id, boolean bUid) {
		if (folder == null) {
			fail("FetchSingle", "no mailbox selected");
			return null;
		}
		try {
			Message m = bUid ? folder.getMessageByUID(id) : folder.getMessage(id);
			if (m == null) {
				fail("FetchSingle", "no message " + id);
				return null;
			}
			MimeMessage copy = new MimeMessage((MimeMessage) m);
			CkEmail email = CkEmail.from(copy, (int) folder.getUID(m), m.getFlags(), true);
			ok();
			return email;
		} catch (Exception e) {
			fail("FetchSingle", e);
			return null;
		}
	}

	public int GetMailNumAttach(CkEmail email) {
		return email == null ? 0 : email.attachments.size();
	}

	public String getMailAttachFilename(CkEmail email, int index) {
		if (email == null || index < 0 || index >= email.attachments.size()) {
			return null;
		}
		return email.attachments.get(index).name;
	}

	/** Size in bytes, -1 if there is no such attachment. */
	public int GetMailAttachSize(CkEmail email, int index) {
		if (email == null || index < 0 || index >= email.attachments.size()) {
			return -1;
		}
		return email.attachments.get(index).size;
	}

	/** 1 if the email carries flagName (e.g. "SEEN", "Deleted", with or without the backslash), else 0. */
	public int GetMailFlag(CkEmail email, String flagName) {
		if (email == null) {
			return -1;
		}
		return email.flags.contains(toFlags(flagName)) ? 1 : 0;
	}

	/** Sets (value 1) or clears (0) flagName on the server for the email's UID in the selected mailbox. */
	public boolean SetMailFlag(CkEmail email, String flagName, int value) {
		if (folder == null || email == null || email.uid < 0) {
			return fail("SetMailFlag", "no mailbox selected or no UID");
		}
		try {
			Message m = folder.getMessageByUID(email.uid);
			if (m == null) {
				return fail("SetMailFlag", "no message " + email.uid);
			}
			m.setFlags(toFlags(flagName), value != 0);
			if (value != 0) {
				email.flags.add(toFlags(flagName));
			} else {
				email.flags.remove(toFlags(flagName));
			}
			return ok();
		} catch (Exception e) {
			return fail("SetMailFlag", e);
		}
	}

	public boolean SetFlags(CkMessageSet set, String flagName, int value) {
		if (folder == null || set == null) {
			return fail("SetFlags", "no mailbox selected or no message set");
		}
		try {
			folder.setFlags(messages(set), toFlags(flagName), value != 0);
			return ok();
		} catch (Exception e) {
			return fail("SetFlags", e);
		}
	}

	/** Copies one message (by UID if bUid) to mailbox, which must exist. */
	public boolean Copy(int id, boolean bUid, String mailbox) {
		if (folder == null) {
			return fail("Copy", "no mailbox selected");
		}
		try {
			Message m = bUid ? folder.getMessageByUID(id) : folder.getMessage(id);
			if (m == null) {
				return fail("Copy", "no message " + id);
			}
			folder.copyMessages(new Message[] { m }, store.getFolder(mailbox));
			return ok();
		} catch (Exception e) {
			return fail("Copy", e);
		}
	}

	public boolean Expunge() {
		if (folder == null) {
			return fail("Expunge", "no mailbox selected");
		}
		try {
			folder.expunge();
			return ok();
		} catch (Exception e) {
			return fail("Expunge", e);
		}
	}

	/** Expunges and closes the selected mailbox. */
	public boolean ExpungeAndClose() {
		if (folder == null) {
			return fail("ExpungeAndClose", "no mailbox selected");
		}
		try {
			folder.close(true);
			folder = null;
			return ok();
		} catch (Exception e) {
			return fail("ExpungeAndClose", e);
		}
	}

	// ---------------------------------------------------------------- helpers

	private int[] search(final String command) throws Exception {
		return (int[]) folder.doCommand(new IMAPFolder.ProtocolCommand() {
			@Override
			public Object doCommand(IMAPProtocol p) throws ProtocolException {
				Response[] r = p.command(command, null);
				List<Integer> found = new ArrayList<Integer>();
				for (int i = 0; i < r.length; i++) {
					if (r[i] instanceof IMAPResponse && ((IMAPResponse) r[i]).keyEquals("SEARCH")) {
						int n;
						while ((n = ((IMAPResponse) r[i]).readNumber()) != -1) {
							found.add(n);
						}
						r[i] = null;
					}
				}
				Response last = r[r.length - 1];
				p.notifyResponseHandlers(r);
				p.handleResult(last);
				int[] ids = new int[found.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = found.get(i);
				}
				return ids;
			}
		});
	}

	private Message[] messages(CkMessageSet set) throws Exception {
		Message[] found;
		if (set.hasUids) {
			long[] uids = new long[set.ids.length];
			for (int i = 0; i < uids.length; i++) {
				uids[i] = set.ids[i];
			}
			found = folder.getMessagesByUID(uids);
		} else {
			found = folder.getMessages(set.ids);
		}
		List<Message> list = new ArrayList<Message>();
		for (Message m : found) {
			if (m != null) {
				list.add(m);
			}
		}
		return list.toArray(new Message[0]);
	}

	static Flags toFlags(String name) {
		String n = name.startsWith("\\") ? name.substring(1) : name;
		if (n.equalsIgnoreCase("seen")) {
			return new Flags(Flags.Flag.SEEN);
		} else if (n.equalsIgnoreCase("deleted")) {
			return new Flags(Flags.Flag.DELETED);
		} else if (n.equalsIgnoreCase("answered")) {
			return new Flags(Flags.Flag.ANSWERED);
		} else if (n.equalsIgnoreCase("flagged")) {
			return new Flags(Flags.Flag.FLAGGED);
		} else if (n.equalsIgnoreCase("draft")) {
			return new Flags(Flags.Flag.DRAFT);
		}
		return new Flags(name);
	}

	private boolean ok() {
		lastError = "";
		return true;
	}

	private boolean fail(String method, String reason) {
		lastError = method + ": " + reason;
		return false;
	}

	private boolean fail(String method, Exception e) {
		return fail(method, e.getClass().getSimpleName() + ": " + e.getMessage());
	}
}
