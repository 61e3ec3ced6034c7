/*
 * Handles one short-lived connection: it tags a new Message with the peer host, passes it with
 * both connections to the server's Service, then closes the client.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;
import abu.pool.service.Service;

/**
 * TCPServer中派生的工作线程，短连模式，用户自定义的动作中可以关闭连接对象；
 * <p>
 * 工作线程一般处理结束后要调用client的close()方法，在此类中是直接调用的；
 */

class TCPTask implements Runnable {
    public TCPTask(TCPClientConnection client, TCPServerConnection server) {
        this.client = client;
        this.server = server;
    }

    public void run() {
        if (client == null) {
            return;
        }

        Service service = server.getService();
        if (null != service) {
            String hostname = client.getHost();
            if (null == hostname) {
                // Returning here skips the close at the end, so a client without a host stays
                // open.
                return;
            }

            Message message = new Message();
            message.set("session", "peerhost", hostname);

            try {
                service.handle(server, client, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Handler exceptions are only printed, so this close still runs after a failure, and it
        // also runs when no Service is set.
        try {
            client.close();
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }

    protected TCPClientConnection client;
    protected TCPServerConnection server;
}
