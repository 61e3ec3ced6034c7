/*
 * Contract that turns a Message and optional extra arguments into bytes.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;

public interface TCPWrapper {
    public byte[] wrap(Message message, Object... o) throws Exception;
}
