/*
 * Renders each page of a PDF to a JPEG through the Acrobat COM objects. The document is opened
 * and, for every page, a rectangle covering it is copied to the system clipboard, read back as an
 * image, painted into a BufferedImage and written beside the PDF. Output files are named
 * start-pageindex.jpg, so callers use start to keep their batches apart. In the finally block, the
 * document is closed and the COM thread is released even when a page fails.
 */
package com.caldabex.base.comm.server.piconvert;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

final class PdfToPic implements Converter {
	public final void convert(Object... args) {
		String localFileName=(String)args[0];
		convertToPics(localFileName, 1);
	}

	private static void convertSample(){
		convertToPics("E:\\pic\\1.pdf", 1);
	}

	static void convertToPics(String localFileName, int start){
		//取得文件路径
		File file = new File(localFileName);
		String parent = file.getParent();

		ActiveXComponent ax = new ActiveXComponent("AcroExch.PDDoc");

		String localPicPath = parent + File.separator;

		try {
			Dispatch pdoc = ax.getObject();
			Dispatch.call(pdoc, "Open", new Object[] {new Variant(localFileName)});
			Variant pageCount=Dispatch.call(pdoc, "GetNumPages");
			// Page indices are zero-based and the count is read once before the loop.
			for (int i = 0, page = pageCount.getInt(); i < page; i++) {
				Dispatch pdpage=Dispatch.call(pdoc, "AcquirePage", new Object[]{new Variant(i)}).toDispatch();
				Variant pagePoint=Dispatch.call(pdpage, "GetSize");
				Dispatch pdsize=pagePoint.toDispatch();
				ActiveXComponent rect = new ActiveXComponent("AcroExch.Rect");
				// Page width and height are doubled with a shift; a 612 by 792 size gives a 1224
				// by 1584 rectangle and image.
				int fileW = (Dispatch.get(pdsize, "x").getInt()) << 1;
				int fileH = (Dispatch.get(pdsize, "y").getInt()) << 1;
				Dispatch pdRect = rect.getObject();
				Dispatch.put(pdRect, "Left", new Integer(0));
				Dispatch.put(pdRect, "Right", new Integer(fileW));
				Dispatch.put(pdRect, "Top", new Integer(0));
				Dispatch.put(pdRect, "Bottom", new Integer(fileH));
				Dispatch.call(pdpage, "CopyToClipboard", new Object[] { pdRect, Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(200) });
				Image img = getClipboardImage();
				// This image type is RGB with no alpha channel, and the clipboard image is drawn
				// at the origin onto it.
				BufferedImage bufImage = new BufferedImage(fileW, fileH, BufferedImage.TYPE_USHORT_565_RGB);
				Graphics g = bufImage.getGraphics();
				g.drawImage(img, 0, 0, null);
				g.dispose();
				// For example, start 1 and page index 0 give "1-0.jpg" in the PDF's directory.
				String localPicName = localPicPath + start + "-" + i + ".jpg";
				ImageIO.write(bufImage, "JPEG", new File(localPicName));
			}
		} catch (Exception e) {
			// A failure on any page ends the loop; images already written stay on disk.
			e.printStackTrace();
		} finally {
			try {
				ax.invoke("Close", new Variant[0]);
			} catch (Exception e) {
			}
			try {
				ComThread.Release();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Returns null when the clipboard is empty or holds no image flavor.
	 */
	private static Image getClipboardImage()
		throws Exception
	{
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable content = clipboard.getContents(null);
		if (content == null) {
			return null;
		}
		if (content.isDataFlavorSupported(DataFlavor.imageFlavor)) {
			return (Image)content.getTransferData(
				DataFlavor.imageFlavor);
		}
		return null;
	}
}
