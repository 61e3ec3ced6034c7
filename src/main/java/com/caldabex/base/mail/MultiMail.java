package com.caldabex.base.mail;

import javax.mail.internet.MimeUtility;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * Builds a mixed multipart: the first part is always the body (with inline pictures, a related
 * multipart whose first part is the HTML), and each annex follows as an attachment in the order it
 * was added.
 */
public class MultiMail extends RandooMail {
	public MultiMail(String smtpHost, String user, String password, String subject, String content, String... toList) {
		super(smtpHost, user, password, subject, content, toList);
	}

	@Override
	@SuppressWarnings("restriction")
	final protected void fillContent(Message message) throws Exception {
		Multipart content_annex = new MimeMultipart("mixed");

		BodyPart content_body = new MimeBodyPart();
		// With related images, the body becomes a related multipart holding the HTML first, as its
		// root (RFC 2387), and the images after it. Each image is only shown inline if its cid
		// matches a "cid:" reference in the HTML.
		if (relatedList.size() != 0) { // content with related picture
			Multipart content_related = new MimeMultipart("related");

			BodyPart content_bodyPart = new MimeBodyPart();
			content_bodyPart.setContent(content, "text/html; charset=" + charset);
			content_related.addBodyPart(content_bodyPart);

			MimeBodyPart relatedPic_body;
			DataSource relatedSource;
			for (Related relatedPic : relatedList) {
				relatedPic_body = new MimeBodyPart();
				relatedSource = new FileDataSource(relatedPic.relatedFile);
				relatedPic_body.setDataHandler(new DataHandler(relatedSource));
				relatedPic_body.setContentID("<" + relatedPic.cid + ">"); // cid relates to <img src="cid:abc123">
				content_related.addBodyPart(relatedPic_body);
			}

			// add the content with the inline pictures to the first slot
			content_body.setContent(content_related);
		} else {
			content_body.setContent(content, "text/html;charset=" + charset);
		}
		content_annex.addBodyPart(content_body);

		BodyPart annex_body;
		for (Annex annexFile : annexList) {
			annex_body = new MimeBodyPart();
			DataSource annexSource = new FileDataSource(annexFile.annexFile);
			annex_body.setDataHandler(new DataHandler(annexSource));
			// The attachment is named by the given name if one is set, otherwise by the file's own
			// name. Either name is MIME-encoded so non-ASCII names survive in the header.
			if (annexFile.annexName != null && !annexFile.annexName.isEmpty()) {
				annex_body.setFileName(MimeUtility.encodeWord(annexFile.annexName));
			} else {
				annex_body.setFileName(MimeUtility.encodeWord(annexSource.getName()));
			}
			content_annex.addBodyPart(annex_body);
		}

		message.setContent(content_annex);
	}

	/**
	 * Test
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		String smtpHost="smtp.163.com";
		String user="sender2@mail.example";
		String password="<PASSWORD>";
		String subject="请看设计图纸233333";
		String content="<u><b>附上图纸，请查收！</b></u><img src=\"cid:abc123\">";
		String  toList = "reader@mail.example";

		RandooMail multiContentMail = new MultiMail(smtpHost, user, password, subject, content, toList );
		multiContentMail.useDebugMode();
		// The cid "abc123" must match the "cid:abc123" image reference in the content above.
		multiContentMail.addRelated("abc123", "C:\\tmp\\pictest\\res\\recharge_4_3.bmp");
		multiContentMail.send();
	}

}
