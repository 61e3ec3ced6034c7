/*
 * Default parser whose hooks each take a byte buffer, its valid length and a target Message; every
 * hook returns a fixed value without reading its arguments, so a subclass of this public class can
 * override only the stages it needs.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;

public class TCPParser {
    /**
     * return the first data byte already read while skipping, or a negative value if none was read
     */
    public int skip(TCPClientConnection client) {
        // A negative result means, as the comment above defines, that no data byte was read while
        // skipping; the client is never touched here.
        return -1;
    }

    public int getPreParseLen(Message message) {
        return 0;
    }

    public int preParse(byte[] data, int dataLen, Message message) {
        return 0;
    }

    public int getDataLen(byte[] data, int dataLen, Message message) {
        return 0;
    }

    public int beforeParseHeader(byte[] data, int dataLen, Message message) {
        return 0;
    }

    public int parseHeader(byte[] data, int dataLen, Message message) {
        return 0;
    }

    public int afterParseHeader(byte[] data, int dataLen, Message message) {
        return 0;
    }

    public int beforeParseBody(byte[] data, int dataLen, Message message) {
        return 0;
    }

    public int parseBody(byte[] data, int dataLen, Message message) {
        return 0;
    }

    public int afterParseBody(byte[] data, int dataLen, Message message) {
        return 0;
    }

    public int postParse(byte[] data, int dataLen, Message message) {
        return 0;
    }
}
