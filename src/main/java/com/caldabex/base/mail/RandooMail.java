/*
 * Base for outgoing SMTP mail: subclasses only decide the body in fillContent, while this class
 * keeps the server settings, sender, subject and the recipient, cc, bcc, inline-picture and
 * attachment lists. send and save each build a fresh Session from the current fields and a
 * MimeMessage through fillMessage, so setters and add calls only take effect if made before that
 * call. The sender is always the login user, and each address gets its part before '@' as display
 * name.
 */
package com.caldabex.base.mail;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

abstract class RandooMail {
	/**
	 * Used by subclasses for the body only; the subject and address names are always encoded in
	 * UTF-8.
	 */
	protected String charset = "UTF-8";

	protected String smtpHost;
	protected String smtpPort = "25";
	protected boolean sslMode;
	protected boolean debugMode;

	protected String user;
	protected String password;

	protected String from;
	protected String subject;
	protected String content;

	protected List<Related> relatedList = new ArrayList<Related>();
	protected List<String> toList = new ArrayList<String>();
	protected List<String> ccList = new ArrayList<String>();
	protected List<String> bccList = new ArrayList<String>();
	protected List<Annex> annexList = new ArrayList<Annex>();

	/**
	 * The port starts at 25, and setSmtpPort can change it before send.
	 */
	RandooMail(String smtpHost, String user, String password, String subject, String content, String... toList) {
		this(smtpHost, "25", user, password, subject, content, toList);
	}

	private RandooMail(String smtpHost, String smtpPort, String user, String password, String subject, String content, String... toList) {
		this.smtpHost = smtpHost;
		this.smtpPort = smtpPort;
		this.user = user;
		this.password = password;

		this.from = user;
		this.subject = subject;
		this.content = content;
		for (String to : toList) {
			this.toList.add(to);
		}
	}

	protected abstract void fillContent(Message message) throws Exception;

	/**
	 * Writes the complete MIME message to destFile without connecting to the server, so no
	 * recipient is required here.
	 */
	public void save(String destFile) throws Exception {
		Session session = createSession();

		Message message = createMessage(session);

		OutputStream out = new FileOutputStream(destFile);
		message.writeTo(out);
		out.flush();
		out.close();
	}

	public void send() throws Exception {
		// Refuses to connect when all three recipient lists are empty, before any session is
		// built.
		if (this.toList.size() == 0 && this.ccList.size() == 0 && this.bccList.size() == 0) {
			throw new Exception("该邮件无收件人，不发送");
		}

		Session session = createSession();
		Message message = createMessage(session);
		Transport transport = session.getTransport("smtp");
		// Logs in with user and password, which mail.smtp.auth set to true requires.
		transport.connect(smtpHost, user, password);
		transport.sendMessage(message, message.getAllRecipients());
		transport.close();
	}

	private Session createSession() {
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp"); // 使用的协议
		props.put("mail.smtp.host", smtpHost);
		props.setProperty("mail.smtp.port", smtpPort);
		props.put("mail.smtp.auth", "true");

		// With SSL on, the connection goes through SSLSocketFactory on the same port, and fallback
		// false stops a retry over a plain socket.
		if (this.sslMode) {
			props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.smtp.socketFactory.fallback", "false");
			props.setProperty("mail.smtp.socketFactory.port", smtpPort);
		}

		Session session = Session.getInstance(props);
		if (this.debugMode) {
			session.setDebug(true);
		}
		return session;
	}

	private Message createMessage(Session session) throws Exception {
		MimeMessage message = new MimeMessage(session);
		fillMessage(message);
		return message;
	}

	private void fillMessage(MimeMessage message) throws Exception {
		// stripDomain turns "alice@host" into the display name "alice".
		String name = stripDomain(from);
		message.setFrom(new InternetAddress(from, name, "UTF-8"));

		for (String to : toList) {
			name = stripDomain(to);
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(to, name, "UTF-8"));
		}

		for (String cc : ccList) {
			name = stripDomain(cc);
			message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc, name, "UTF-8"));
		}

		for (String bcc : bccList) {
			name = stripDomain(bcc);
			message.addRecipient(Message.RecipientType.BCC, new InternetAddress(bcc, name, "UTF-8"));
		}

		message.setSubject(subject, "UTF-8");
		// fillContent runs after the addresses and subject are set. saveChanges then updates the
		// headers, including the Content-Type the body chose.
		fillContent(message);
		message.setSentDate(new Date());
		message.saveChanges();
	}

	public void useSslMode() {
		this.sslMode = true;
	}

	public boolean getSslMode() {
		return this.sslMode;
	}

	public void useDebugMode() {
		this.debugMode = true;
	}

	public boolean getDebugMode() {
		return this.debugMode;
	}

	public void addTo(String to) {
		this.toList.add(to);
	}

	public void addTo(String... toList) {
		this.toList.addAll(Arrays.asList(toList));
	}

	public void addCc(String cc) {
		this.ccList.add(cc);
	}

	public void addCc(String... ccList) {
		this.ccList.addAll(Arrays.asList(ccList));
	}

	public void addBcc(String bcc) {
		this.bccList.add(bcc);
	}

	public void addBcc(String... bccList) {
		this.bccList.addAll(Arrays.asList(bccList));
	}

	/**
	 * The cid must match a "cid:" reference in the HTML content for the picture to show inline.
	 * HtmlMail and TextMail ignore this list.
	 */
	public void addRelated(String cid, String relatedFile) {
		this.relatedList.add(new Related(cid, relatedFile));
	}

	/**
	 * Annex trims both values, so a null name or path raises NullPointerException. An empty name
	 * later falls back to the file's own name.
	 */
	public void addAnnex(String annexName, String annexFile) {
		this.annexList.add(new Annex(annexName, annexFile));
	}

	public void addAnnex(String annexFile) {
		this.annexList.add(new Annex(annexFile));
	}

	public void setSmtpHost(String host) {
		this.smtpHost = host;
	}

	public String getSmtpHost() {
		return this.smtpHost;
	}

	public void setSmtpPort(String port) {
		this.smtpPort = port;
	}

	public String getSmtpPort() {
		return this.smtpPort;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUser() {
		return this.user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return this.password;
	}

	public String getFrom() {
		return from;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getCharset() {
		return this.charset;
	}

	private static String stripDomain(String mailAddress) {
		String nick = mailAddress;
		// A null address gives an empty name, and an address without '@' is returned whole.
		if (nick == null) {
			return "";
		} else {
			int pos = nick.indexOf("@");
			if (pos >= 0) {
				nick = nick.substring(0, pos);
			}
		}
		return nick;
	}

	/**
	 * Inline picture: cid is the Content-ID the HTML refers to, and relatedFile is the path of the
	 * picture file.
	 */
	public class Related {
		protected String cid;
		protected String relatedFile;

		public Related(String cid, String relatedFile) {
			this.cid = cid;
			this.relatedFile = relatedFile;
		}
	}

	/**
	 * Attachment: annexFile is the path to read, and annexName is an optional file name shown to
	 * the recipient.
	 */
	public class Annex {
		protected String annexName;
		protected String annexFile;

		public Annex(String annexFile) {
			this.annexFile = annexFile.trim();
		}

		public Annex(String annexName, String annexFile) {
			this.annexName = annexName.trim();
			this.annexFile = annexFile.trim();
		}
	}
}
