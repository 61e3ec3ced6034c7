/*
 * Wraps an embedded Jetty server that serves one web application directory at a context path on a
 * port. The constructor only builds it: a SelectChannelConnector on the port and a WebAppContext
 * attached to the server. Nothing listens until startup, and shutdown stops it. The setters only
 * change stored fields, not the built server.
 */
package com.caldabex.base.eweb.server;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;

public class EWebServer {
	
	private String webApp;
	private String contextPath;
	
	private int port;
	private Server jettyServer;
	
	public EWebServer(String webApp, String context, int port) {
		setWebApp(webApp);
		setContextPath(context);
		setPort(port);
        Connector con = new SelectChannelConnector();
        con.setPort(port);
        jettyServer = new Server();
        jettyServer.setConnectors(new Connector[]{con});
		new WebAppContext(jettyServer, webApp, context);
	}

	public EWebServer(String webApp, String context) {
		this(webApp, context, 18080);
	}
	
	public EWebServer() {
		this("C:\\irandoo\\webapps\\WebRoot", "/", 18080);
	}

	public void startup() throws Exception {
        jettyServer.start();		
	}
	
	public void shutdown() throws Exception {
		jettyServer.stop();
	}

	public void setWebApp(String webApp) {
		this.webApp = webApp;
	}

	public String getWebApp() {
		return webApp;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}
	
	public static void main(String args[]) throws Exception {
		// 命令行: [web应用目录] [上下文路径] [端口]
		String webApp = args.length > 0 ? args[0] : "C:\\Users\\Administrator\\Desktop\\tmp\\webapps\\test";
		String context = args.length > 1 ? args[1] : "/test";
		// A non-numeric third argument makes parseInt throw NumberFormatException before any
		// server is built.
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 18080;
		new EWebServer(webApp, context, port).startup();
	}
}
