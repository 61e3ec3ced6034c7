package abu.callback;

/**
 * 回调接口
 */
public interface CallBack {
	<T> T call(Object... args);
}
