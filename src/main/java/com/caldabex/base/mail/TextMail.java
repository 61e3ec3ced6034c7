/*
 * Sends or saves mail whose single body is the content string as plain text in RandooMail's
 * charset. The main method is a test sending to one recipient.
 */
package com.caldabex.base.mail;

import javax.mail.Message;

public class TextMail extends RandooMail {
	public TextMail(String smtpHost, String user, String password, String subject, String content, String... toList) {
		super(smtpHost, user, password, subject, content, toList);
	}

	@Override
	final protected void fillContent(Message message) throws Exception {
		message.setContent(content, "text/plain;charset=" + charset);
	}

	/**
	 * Test
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		String smtpHost="smtp.163.com";
		String user="sender@mail.example";
		String password="<PASSWORD>";
		String subject="关于培训";
		// Sent as text/plain, so this markup reaches the reader as literal tags.
		String content="<html><head><title>abc中国人123</title></head><body></body></html>";
		String[] toList = new String[] { "recipient1@mail.example"};

		TextMail textMail = new TextMail(smtpHost, user, password, subject, content, toList);
		textMail.send();
	}
}
