/*
 * Runs one accepted client connection on a worker thread. If the server has a service and the
 * client reports a host, it passes that host to the service as session/peerhost in a new Message.
 * Past the null-client check, the client is closed on every path.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;
import abu.pool.service.Service;

/**
 * 连接任务
 */
class ConnectionTask implements Runnable{
	protected TCPClientConnection client;
	protected TCPServerConnection server;
	
	/**
	 * 初始化Task
	 * @param client 客户端连接
	 * @param server 服务器
	 */
	public ConnectionTask(TCPClientConnection client, TCPServerConnection server){
		this.client = client;
		this.server = server;
	}
	
	public void run(){
		if(client == null) return;
		Service service = server.getService();
		if(service != null){
			String hostname = client.getHost();
			if(hostname == null){
				try { client.close(); } catch (Exception e) { e.printStackTrace(); }
				return;
			}
			Message message = new Message();
			message.set("session", "peerhost", hostname);
			try {
				// Any exception from the service is printed and swallowed, so the close below
				// still runs.
				service.handle(server, client, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			client.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
