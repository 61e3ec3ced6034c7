/*
 * Starts one RandooFtpServer on a free local port for the whole class. Each test then runs
 * RandooFtpClient.convertToPic on a source folder. The helper convert checks that the remote
 * folder is left empty and returns the sorted names of the pictures written to target.
 */
package com.caldabex.base.comm.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.caldabex.base.comm.server.RandooFtpServer;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(120)
class RandooFtpClientTest {
	private static int port;

	@BeforeAll
	static void startServer() throws Exception {
		// Binding port 0 lets the system choose a free port, which is read and released so the
		// server can take it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		RandooFtpServer server = new RandooFtpServer(port);
		server.start();
		// Polls until the server reports it is open, so no test connects before it listens.
		while (server.isClosed())
			Thread.sleep(20);
	}

	/** converts the folder and checks that the server keeps nothing; returns the pictures' names */
	private static String[] convert(Path dir) throws Exception {
		Path remote = dir.resolve("remote"), target = dir.resolve("target");
		new RandooFtpClient("127.0.0.1", port).convertToPic(dir.resolve("source").toString(), remote.toString(), target.toString());
		// An empty listing shows that the server removed every uploaded and generated file.
		assertArrayEquals(new String[0], remote.toFile().list());
		String[] pictures = target.toFile().list();
		// File.list gives no guaranteed order, so sorting makes positional asserts stable.
		Arrays.sort(pictures);
		return pictures;
	}

	@Test
	void pngComesBackAsJpeg(@TempDir Path dir) throws Exception {
		Files.createDirectory(dir.resolve("source"));
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("source/pic.png").toFile());
		String[] pictures = convert(dir);
		assertEquals(1, pictures.length);
		// A 40 × 30 PNG must come back renamed to pic-<digits>.jpg and scaled to a fixed 1024 ×
		// 768.
		assertTrue(pictures[0].matches("pic-\\d+\\.jpg"), pictures[0]);
		BufferedImage jpeg = ImageIO.read(dir.resolve("target").resolve(pictures[0]).toFile());
		assertEquals(1024, jpeg.getWidth());
		assertEquals(768, jpeg.getHeight());
	}

	@Test
	void unreadableWorkbookComesBackAsNothing(@TempDir Path dir) throws Exception {
		Files.createDirectory(dir.resolve("source"));
		Files.writeString(dir.resolve("source/bad.xls"), "no workbook");
		// A file with an .xls name that is not a workbook yields no picture, and convert still
		// returns normally.
		assertArrayEquals(new String[0], convert(dir));
	}

	@Test
	void pdfPagesComeBackAsPictures(@TempDir Path dir) throws Exception {
		// Skipped rather than failed when no display is available.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the page goes through the system clipboard: needs DISPLAY");
		Files.createDirectory(dir.resolve("source"));
		try (PDDocument pdf = new PDDocument()) {
			pdf.addPage(new PDPage());
			pdf.addPage(new PDPage());
			pdf.save(dir.resolve("source/two.pdf").toFile());
		}
		// Two pages give two pictures named 1-0.jpg and 1-1.jpg, with the page index after the
		// dash.
		assertArrayEquals(new String[] { "1-0.jpg", "1-1.jpg" }, convert(dir));
		// a letter page of 612 x 792 points at the zoom of 200
		BufferedImage page = ImageIO.read(new File(dir.resolve("target").toFile(), "1-1.jpg"));
		// Traced: 612 × 2 = 1224 and 792 × 2 = 1584, so a zoom of 200 doubles each point into two
		// pixels.
		assertEquals(1224, page.getWidth());
		assertEquals(1584, page.getHeight());
	}
}
