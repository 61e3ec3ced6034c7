/*
 * Sends TextMail, HtmlMail and MultiMail through a local GreenMail server with one plain SMTP port
 * and one SMTPS port, and one account that requires a login. The server starts once for the class,
 * and its mailboxes are purged before each test, so each test counts only the messages it sent.
 * Received messages come back as MimeMessage objects for checks on subject, content type,
 * recipients and multipart layout. The last test checks that a wrong password and an empty
 * recipient list both fail and deliver nothing.
 */
package com.caldabex.base.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.DummyTrustManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * send(): 发到本机的 GreenMail SMTP / SMTPS 服务, 带用户名密码登录
 */
@Timeout(60)
class MailSendTest {
	private static final String SENDER = "sender@i8.test";
	private static final String PASSWORD = "i8secret";
	/**
	 * Shared by all tests; it is created in startServer and stopped in stopServer.
	 */
	private static GreenMail greenMail;
	/**
	 * The ports are kept as strings because setSmtpPort is called with a String.
	 */
	private static String smtpPort;
	private static String smtpsPort;

	@BeforeAll
	static void startServer() throws Exception {
		int port1, port2;
		// Binding to port 0 makes the OS pick two free ports; the sockets close at the end of the
		// try so GreenMail can bind those ports itself.
		try (ServerSocket s1 = new ServerSocket(0); ServerSocket s2 = new ServerSocket(0)) {
			port1 = s1.getLocalPort();
			port2 = s2.getLocalPort();
		}
		smtpPort = String.valueOf(port1);
		smtpsPort = String.valueOf(port2);
		ServerSetup smtp = new ServerSetup(port1, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		ServerSetup smtps = new ServerSetup(port2, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS);
		// 机器忙时 SSL 服务起得慢
		smtp.setServerStartupTimeout(30000);
		smtps.setServerStartupTimeout(30000);
		greenMail = new GreenMail(new ServerSetup[] { smtp, smtps });
		// Registers the only account, whose login and email are both SENDER, so send() must
		// authenticate with SENDER and PASSWORD.
		greenMail.setUser(SENDER, SENDER, PASSWORD);
		greenMail.start();
	}

	@AfterAll
	static void stopServer() {
		greenMail.stop();
	}

	@BeforeEach
	void purge() throws Exception {
		// Clears mail left by earlier tests, so the received-message counts below start from zero.
		greenMail.purgeEmailFromAllMailboxes();
	}

	@Test
	void textMailArrivesAsPlainText() throws Exception {
		TextMail mail = new TextMail("127.0.0.1", SENDER, PASSWORD, "关于培训", "正文 abc", "to@i8.test");
		mail.setSmtpPort(smtpPort);
		mail.send();

		MimeMessage[] received = greenMail.getReceivedMessages();
		// A single To recipient and no Cc must give exactly one received message.
		assertEquals(1, received.length);
		assertEquals("关于培训", received[0].getSubject());
		assertTrue(received[0].getContentType().startsWith("text/plain"));
		// trim() makes the comparison ignore leading and trailing whitespace in the received body.
		assertEquals("正文 abc", received[0].getContent().toString().trim());
	}

	@Test
	void htmlMailOverSslReachesToAndCc() throws Exception {
		HtmlMail mail = new HtmlMail("127.0.0.1", SENDER, PASSWORD, "设计图纸", "<h4>abc中国人123</h4>", "to@i8.test");
		mail.addCc("copy@i8.test");
		mail.setSmtpPort(smtpsPort);
		// SSL mode is paired with the SMTPS port set just above.
		mail.useSslMode();
		// GreenMail 的证书是自签的: 只在这次发送时信任它
		SSLContext saved = SSLContext.getDefault();
		SSLContext trustAll = SSLContext.getInstance("TLS");
		trustAll.init(null, new TrustManager[] { new DummyTrustManager() }, null);
		SSLContext.setDefault(trustAll);
		try {
			mail.send();
		} finally {
			// Restored in finally, so a failed send does not leave the trust-all context as the
			// JVM default for later tests.
			SSLContext.setDefault(saved);
		}

		MimeMessage[] received = greenMail.getReceivedMessages();
		// One To and one Cc recipient give two received copies of the same mail.
		assertEquals(2, received.length);
		assertEquals("copy@i8.test", ((InternetAddress) received[0].getRecipients(Message.RecipientType.CC)[0]).getAddress());
		assertTrue(received[0].getContentType().startsWith("text/html"));
		assertEquals("<h4>abc中国人123</h4>", received[0].getContent().toString().trim());
	}

	@Test
	void multiMailCarriesInlinePictureAndAttachment(@TempDir Path dir) throws Exception {
		File pic = dir.resolve("pic.png").toFile();
		// Seven bytes are written, and the picture-part check later expects all seven to arrive.
		Files.write(pic.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		File annex = dir.resolve("annex.txt").toFile();
		Files.writeString(annex.toPath(), "附件内容");

		// The HTML refers to the picture as cid:abc123, the same id that addRelated is given.
		MultiMail mail = new MultiMail("127.0.0.1", SENDER, PASSWORD, "请看设计图纸", "<b>图纸</b><img src=\"cid:abc123\">", "to@i8.test");
		mail.setSmtpPort(smtpPort);
		mail.addRelated("abc123", pic.getPath());
		mail.addAnnex("图纸说明.txt", annex.getPath());
		mail.send();

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		MimeMultipart mixed = (MimeMultipart) received[0].getContent();
		// The outer multipart holds two parts: first the related part with HTML and picture, then
		// the attachment.
		assertEquals(2, mixed.getCount());
		MimeMultipart related = (MimeMultipart) mixed.getBodyPart(0).getContent();
		// related 的第一部分是它的根 (RFC 2387): HTML 在前, 图片在后
		MimeBodyPart htmlPart = (MimeBodyPart) related.getBodyPart(0);
		MimeBodyPart picPart = (MimeBodyPart) related.getBodyPart(1);
		// "cid:abc123" 对应 Content-ID <abc123>
		assertEquals("<abc123>", picPart.getContentID());
		assertTrue(htmlPart.getContent().toString().contains("cid:abc123"));
		assertEquals(7, picPart.getInputStream().readAllBytes().length);
		MimeBodyPart annexPart = (MimeBodyPart) mixed.getBodyPart(1);
		// decodeText turns the header value back into the original non-ASCII file name.
		assertEquals("图纸说明.txt", MimeUtility.decodeText(annexPart.getFileName()));
		// Decoded as UTF-8, the charset Files.writeString used to write the attachment.
		assertEquals("附件内容", new String(annexPart.getInputStream().readAllBytes(), "UTF-8"));
	}

	@Test
	void sendRefusesWrongPasswordAndNoRecipients() throws Exception {
		TextMail wrong = new TextMail("127.0.0.1", SENDER, "wrong", "s", "c", "to@i8.test");
		wrong.setSmtpPort(smtpPort);
		assertThrows(AuthenticationFailedException.class, wrong::send);

		// No recipient arguments are given at all.
		TextMail nobody = new TextMail("127.0.0.1", SENDER, PASSWORD, "s", "c");
		nobody.setSmtpPort(smtpPort);
		// Only Exception is asserted, so any failure type passes this check.
		assertThrows(Exception.class, nobody::send);
		// Neither failed send may deliver anything; the purge before this test makes zero the
		// expected count.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
