package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Stand-in for the COM objects of Adobe Acrobat that PdfToPic drives (AcroExch.PDDoc, its pages, a
 * page's size and AcroExch.Rect), which need Acrobat on Windows: PDFBox reads the PDF, counts, sizes
 * and renders its pages, and CopyToClipboard puts the rendered page on the system clipboard as
 * Acrobat does (so it needs a display, as under Xvfb).
 */
final class Acrobat {
	/** AcroExch.PDDoc */
	static final class PDDoc extends Dispatch {
		private PDDocument document;

		@Override
		protected Variant answer(String name, int wFlags, Object[] args) {
			try {
				switch (name.toLowerCase()) {
				case "open":
					// A file that fails to load throws here, where Acrobat's Open returns false.
					document = Loader.loadPDF(new File((String) value(args[0])));
					return new Variant(true);
				case "getnumpages":
					return new Variant(document.getNumberOfPages());
				case "acquirepage":
					return new Variant(new Page(document, (Integer) value(args[0])));
				case "close":
					if (document != null)
						document.close();
					return new Variant(true);
				default:
					return super.answer(name, wFlags, args);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** a page of a PDDoc, counted from 0 */
	static final class Page extends Dispatch {
		private final PDDocument document;
		private final int index;

		Page(PDDocument document, int index) {
			this.document = document;
			this.index = index;
		}

		@Override
		protected Variant answer(String name, int wFlags, Object[] args) {
			switch (name.toLowerCase()) {
			case "getsize":
				PDRectangle box = document.getPage(index).getCropBox();
				return new Variant(new Fields().set("x", (int) box.getWidth()).set("y", (int) box.getHeight()));
			case "copytoclipboard":
				// args: the rect to copy in pixels at the zoom, the page's origin in it (0, 0 here), the zoom in percent
				Dispatch rect = (Dispatch) value(args[0]);
				float zoom = ((Number) value(args[3])).floatValue() / 100;
				BufferedImage page;
				try {
					page = new PDFRenderer(document).renderImage(index, zoom);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				int left = Dispatch.get(rect, "Left").getInt(), top = Dispatch.get(rect, "Top").getInt();
				int right = Math.min(Dispatch.get(rect, "Right").getInt(), page.getWidth());
				int bottom = Math.min(Dispatch.get(rect, "Bottom").getInt(), page.getHeight());
				Image image = page.getSubimage(left, top, right - left, bottom - top);
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
				return new Variant(true);
			default:
				return super.answer(name, wFlags, args);
			}
		}
	}

	/** AcroExch.Rect, and the point a page's GetSize returns: fields read and written by name */
	static final class Fields extends Dispatch {
		private final HashMap<String, Object> fields = new HashMap<String, Object>();

		Fields set(String name, Object value) {
			fields.put(name.toLowerCase(), value);
			return this;
		}

		@Override
		protected Variant answer(String name, int wFlags, Object[] args) {
			if (wFlags == Put) {
				set(name, value(args[0]));
				return null;
			}
			if (wFlags == Get && fields.containsKey(name.toLowerCase()))
				return new Variant(fields.get(name.toLowerCase()));
			return super.answer(name, wFlags, args);
		}
	}

	/** an image on the clipboard */
	private static final class ImageSelection implements Transferable {
		private final Image image;

		ImageSelection(Image image) {
			this.image = image;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor))
				throw new UnsupportedFlavorException(flavor);
			return image;
		}
	}
}
