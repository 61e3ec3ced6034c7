/*
 * Packs a file or directory tree into a ZIP by walking it recursively, and unpacks a ZIP into a
 * directory. Entry names are decoded as GBK, and each extracted path is checked to stay inside the
 * output directory. Missing parent folders are created before each file is written.
 */
package abu.systemutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 文件压/解缩
 */
public class FileCompress {
	
	private static final int BUFFER_SIZE = 1024;
	
	/**
	 * 压缩成ZIP
	 * @param path 文件目录
	 * @param zipFile 压缩后的文件名
	 * @throws Exception
	 */
	public static void zip(String path, String zipFile) throws Exception {
		File f = new File(path);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			addToZip(f, out, "");
		} finally {
			out.close();
		}
	}

	/**
	 * 解压缩一个文件
	 * @param zipFile 压缩文件
	 * @param path 解压后的文件、文件夹会存放在这个目录中
	 * @throws Exception 
	 */
	public static void unzip(String zipFile, String path) throws Exception {
		File outFile = new File(path);
		if (!outFile.exists()) {
			outFile.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile, Charset.forName("gbk"));
		for (Enumeration<?> en = zf.entries(); en.hasMoreElements();) {
			ZipEntry entry = ((ZipEntry) en.nextElement());
			if (entry.isDirectory()) {
				String dirName = entry.getName();
				// Directory entry names end in "/", so "sub/" becomes "sub" before it is joined to
				// the output path.
				dirName = dirName.substring(0, dirName.length() - 1);
				File f = requireInside(outFile, new File(outFile.getPath() + File.separator + dirName));
				f.mkdirs();
			} else {
				String strFilePath = outFile.getPath() + File.separator + entry.getName();
				File f = requireInside(outFile, new File(strFilePath));
				if (!f.exists()) {
					// Rebuilds the entry's parent folders from its "/"-separated name, e.g.
					// "a/b/c.txt" creates "a", then "b", under the output directory.
					String[] arrFolderName = entry.getName().split("/");
					String strRealFolder = "";
					for (int i = 0; i < (arrFolderName.length - 1); i++) {
						strRealFolder += arrFolderName[i] + File.separator;
					}
					strRealFolder = outFile.getPath() + File.separator + strRealFolder;
					File tempDir = new File(strRealFolder);
					tempDir.mkdirs();
				}
				f.createNewFile();
				InputStream in = zf.getInputStream(entry);
				FileOutputStream out = new FileOutputStream(f);
				try {
					byte[] b = new byte[BUFFER_SIZE];
					int c;
					while ((c = in.read(b)) != -1) {
						out.write(b, 0, c);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		}
	}

	/**
	 * Compares canonical paths, so "..", "." and links are resolved first. With base /out,
	 * "/out/x" passes, while "../x" resolves to "/x" and throws IOException. The added separator
	 * stops "/outer" from matching "/out".
	 */
	private static File requireInside(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + target.getPath());
		}
		return target;
	}

	private static void addToZip(File f, ZipOutputStream out, String base)
			throws Exception {
		if (f.isDirectory()) {
			File[] list = f.listFiles();
			out.putNextEntry(new ZipEntry(base + "/"));
			// The top-level call starts with an empty base, so the top directory's own children
			// get bare names like "a.txt". Deeper levels get prefixed names such as "sub/b.txt".
			base = base.length() == 0 ? "" : base + "/";
			for (int i = 0; i < list.length; i++) {
				addToZip(list[i], out, base + list[i].getName());
			}
		} else {
			// A file zipped directly, without a directory, is stored under its own name.
			if (base.length() > 0) {
				out.putNextEntry(new ZipEntry(base));
			} else {
				out.putNextEntry(new ZipEntry(f.getName()));
			}
			FileInputStream in = new FileInputStream(f);
			try {
				byte[] b = new byte[BUFFER_SIZE];
				int c;
				while ((c = in.read(b)) != -1) {
					out.write(b, 0, c);
				}
			} finally {
				in.close();
			}
		}
	}
	
	public static void main(String [] args) throws Exception { 
		unzip("D:\\test.rar", "D:\\test");
	} 
}
