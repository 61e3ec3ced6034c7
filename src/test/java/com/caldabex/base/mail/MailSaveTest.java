/*
 * Writes a plain-text mail and an HTML mail to .eml files in a temporary directory, then parses
 * each file back with JavaMail and checks the headers, MIME type, charset and body. The read
 * helper is the only way back from disk to a message, so every assertion depends on save writing a
 * stream that MimeMessage can parse.
 */
package com.caldabex.base.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MailSaveTest {

	/**
	 * Parses a saved file using a Session built from empty properties; no server settings are
	 * needed because the message is only read here.
	 */
	private static MimeMessage read(Path file) throws Exception {
		try (InputStream in = new FileInputStream(file.toFile())) {
			return new MimeMessage(Session.getInstance(new Properties()), in);
		}
	}

	@Test
	public void savesTextAndHtmlMailAsEml(@TempDir Path dir) throws Exception {
		TextMail text = new TextMail("localhost", "sender@mail.example", "pw", "关于培训", "abc中国人123", "to1@mail.example");
		text.addCc("cc@mail.example");
		Path textFile = dir.resolve("text.eml");
		text.save(textFile.toString());

		MimeMessage m = read(textFile);
		assertEquals("关于培训", m.getSubject());
		// No display name is passed in, yet the expected personal name is the part of the sender
		// address before the @.
		assertEquals("sender", ((InternetAddress) m.getFrom()[0]).getPersonal());
		assertEquals("to1@mail.example", ((InternetAddress) m.getRecipients(Message.RecipientType.TO)[0]).getAddress());
		assertEquals("cc@mail.example", ((InternetAddress) m.getRecipients(Message.RecipientType.CC)[0]).getAddress());
		assertTrue(m.isMimeType("text/plain"));
		assertEquals("abc中国人123", m.getContent());

		HtmlMail html = new HtmlMail("localhost", "sender@mail.example", "pw", "设计图纸", "<h4>图纸</h4>", "to1@mail.example", "to2@mail.example");
		// GBK is set before save, so the Content-Type must name that charset, and the body must
		// still decode to the same text.
		html.setCharset("GBK");
		Path htmlFile = dir.resolve("html.eml");
		html.save(htmlFile.toString());

		m = read(htmlFile);
		assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
		assertTrue(m.isMimeType("text/html"));
		assertTrue(m.getContentType().toLowerCase().contains("gbk"));
		assertEquals("<h4>图纸</h4>", m.getContent());
	}
}
