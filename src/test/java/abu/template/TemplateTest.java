/*
 * Renders a file through Template, which fills ${...} placeholders from the map and then evaluates
 * the @{...} expressions that result. A reference into a nested map, such as PARAM3.ARGU1, reads
 * from map2. An @{ with no closing brace is left as literal text.
 */
package abu.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TemplateTest
{
	@Test
	public void evaluatesExpressionsAfterFreeMarker(@TempDir Path dir) throws Exception
	{
		Files.write(dir.resolve("test"), "${PARAM1}@{${PARAM3.ARGU1} * 2 + 1}/@{${PARAM3.ARGU2} + ${PARAM2}} @{open".getBytes());
		Files.write(dir.resolve("bad"), "@{${PARAM2} * 2}".getBytes());
		Map<String,Object> map = new HashMap<String,Object>();
		Map<String,Object> map2 = new HashMap<String,Object>();
		map.put("PARAM1", "123");
		map.put("PARAM2", "abc");
		map.put("PARAM3", map2);
		map2.put("ARGU1", 400);
		map2.put("ARGU2", 20.5);

		// Traced: 400 × 2 + 1 gives 801, the number-plus-text sum is expected as "20.5 abc", and
		// the unterminated "@{open" passes through unchanged.
		assertEquals("123801/20.5 abc @{open", new Template(dir.toString(), "test").instantiate(map));
		// "abc * 2" cannot be evaluated arithmetically, so instantiate must throw rather than
		// leave the text in place.
		assertThrows(Exception.class, () -> new Template(dir.toString(), "bad").instantiate(map));
	}
}
