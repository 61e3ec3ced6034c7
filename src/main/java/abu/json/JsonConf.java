/*
 * A single static json-lib JsonConfig that all callers share and may change.
 */
package abu.json;

import net.sf.json.JsonConfig;

/**
 * JsonBean共用的json-lib转换配置
 */
public class JsonConf
{
  public static JsonConfig config = new JsonConfig();
}
