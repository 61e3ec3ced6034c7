/*
 * Sends or saves mail whose single body is the content string as HTML, in the charset held by
 * RandooMail. The main method is a test that adds To, Cc and Bcc recipients and turns on debug
 * output before sending.
 */
package com.caldabex.base.mail;

import javax.mail.Message;

public class HtmlMail extends RandooMail {
	public HtmlMail(String smtpHost, String user, String password, String subject, String content, String... toList) {
		super(smtpHost, user, password, subject, content, toList);
	}

	@Override
	final protected void fillContent(Message message) throws Exception {
		message.setContent(content, "text/html;charset=" + charset);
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
		String subject="设计图纸";
		String content="<h4>abc中国人123</h4><br>OK";
		String[] toList = new String[] { "recipient1@mail.example", "recipient2@mail.example" };

		// Declared as RandooMail, so only the shared add and send methods are used.
		RandooMail htmlMail = new HtmlMail(smtpHost, user, password, subject, content, toList);
		htmlMail.addTo("recipient3@mail.example");
		htmlMail.addCc("copy@mail.example");
		htmlMail.addBcc("reader@mail.example");
		htmlMail.useDebugMode();
		htmlMail.send();
	}
}
