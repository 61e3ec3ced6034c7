/*
 * Worker for a long-lived accepted connection: it records the peer host name in a session Message
 * and calls the server's Service on it again and again, reusing that same Message. A
 * SocketException ends the task, while other exceptions are printed and handling resumes. Nothing
 * runs if there is no client, no Service, or no readable peer host.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;
import abu.pool.service.Service;

import java.net.SocketException;

public class TCPLongLiveTask extends ConnectionTask {
    public TCPLongLiveTask(TCPClientConnection client, TCPServerConnection server) {
        super(client, server);
    }

    @Override
    public void run() {
        
        if (null == client) {
            return;
        }
        Service service;
        if ((service = server.getService()) != null) {
            String hostname;
            if (null == (hostname = client.getHost())) {
                return;
            }
            Message message = new Message();
            message.set("session", "peerhost", hostname);
            while (true) {
                try {
                    while (true) {
                        service.handle(this.server, this.client, message);
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
