/*
 * Renders a FreeMarker template held in a temporary directory, using a TestData bean with a name
 * and a list of acts. The output goes to a file in a subdirectory that does not exist yet, and the
 * test compares the text written there.
 */
package abu.marker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MarkerTest {

	@Test
	public void writesTemplateOutputToAFile(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("in.ftl"),
				"${data.proName}:<#list data.actList as act>[${act.actName}=${act.actContent}]</#list>".getBytes());
		TestData data = new TestData();
		data.setProName("p2016");
		data.getActList().add(new InnerProAct("one", "a"));
		data.getActList().add(new InnerProAct("two", "b"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("data", data);

		// The out directory is never created by the test, so process has to create parent
		// directories itself for the file to be written.
		Path out = dir.resolve("out").resolve("out.txt");
		new Marker(dir.toString()).process("in.ftl", map, out.toString());
		assertEquals("p2016:[one=a][two=b]", new String(Files.readAllBytes(out)));
	}
}
