/*
 * Serves one FTP-style client connection as a worker task: it loops reading a control message from
 * the client, answers get, put and list commands (matched case-insensitively) through a fresh
 * FTPControl, then passes both the request and the answer to the server's Service if one is set. A
 * caught SocketException closes the client and ends the task; any other exception is printed and
 * the next command is read.
 */
package abu.pool.net.tcp;

import abu.pool.service.Service;

import java.net.SocketException;

final class FTPTask extends ConnectionTask {

    public FTPTask(TCPClientConnection client, TCPServerConnection server) {
        super(client, server);
    }

    public final void run() {
        while (true) {
            try {
                FTPControl control = new FTPControl(client);
                control.readControl();
                FTPControl answer = handleControl(control);
                
                Service service;
                if ((service = server.getService()) != null) {
                    service.handle(this.server, this.client, control, answer);
                }
            } catch (SocketException e) {
                e.printStackTrace();
                try {
                    client.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private FTPControl handleControl(FTPControl control) throws Exception {
        // The reply object writes to the same client connection; for put the file is received
        // through the request control before the OK reply is sent.
        FTPControl newControl = new FTPControl(client);
        if ("get".equalsIgnoreCase(control.getCommand())) {
            newControl.sendFile(control);
        } else if ("put".equalsIgnoreCase(control.getCommand())) {
            control.recvFile();
            newControl.sendOK();
        } else if ("list".equalsIgnoreCase(control.getCommand())) {
            newControl.getList(control);
        } else {
            newControl.sendControl("Invalid command!\n");
        }
        return newControl;
    }
}
