/*
 * Round-trips a folder tree through FileCompress.zip and FileCompress.unzip. It checks that file
 * contents, nested paths and an empty directory all come back. A second test builds an archive
 * whose entry name climbs out of the target folder. It expects unzip to throw IOException without
 * writing that file.
 */
package abu.systemutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileCompressTest {

	@Test
	public void zipsThenUnzipsAFolder(@TempDir Path dir) throws Exception {
		Path src = dir.resolve("src");
		Files.createDirectories(src.resolve("sub/deep"));
		Files.write(src.resolve("a.txt"), "alpha".getBytes());
		Files.write(src.resolve("sub/deep/b.txt"), "beta".getBytes());
		// An empty folder only survives if the archive keeps directory entries, not just files.
		Files.createDirectories(src.resolve("empty"));

		String zip = dir.resolve("src.zip").toString();
		FileCompress.zip(src.toString(), zip);
		Path out = dir.resolve("out");
		FileCompress.unzip(zip, out.toString());

		assertEquals("alpha", new String(Files.readAllBytes(out.resolve("a.txt"))));
		assertEquals("beta", new String(Files.readAllBytes(out.resolve("sub/deep/b.txt"))));
		assertEquals(true, Files.isDirectory(out.resolve("empty")));
	}

	@Test
	public void refusesEntriesOutsideTheTarget(@TempDir Path dir) throws Exception {
		String zip = dir.resolve("evil.zip").toString();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Resolved against dir/out, this entry name would land at dir/evil.txt, beside the
			// target rather than inside it.
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write(1);
		}
		assertThrows(IOException.class, () -> FileCompress.unzip(zip, dir.resolve("out").toString()));
		// The exception alone is not enough; nothing may have been written outside the target
		// before the refusal.
		assertEquals(false, Files.exists(dir.resolve("evil.txt")));
	}
}
