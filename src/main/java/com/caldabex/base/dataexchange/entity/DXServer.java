/*
 * Loads an exchange server's settings from T_DX_SERVER, found either by id or by the host named in
 * the bus configuration's "dxserver" property. When a next hop is set, it builds that server
 * recursively. loadDXRoute reads the server's routes and each route's steps over one bus
 * connection. exchange() stamps the current time, which getBaseParams and DXRoute.updateLastOPTime
 * both read, so it must run before either. The base-param text joins fixed column values, built
 * once at construction, with that time.
 */
package com.caldabex.base.dataexchange.entity;

import abu.bdl.BDLScript;
import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import com.caldabex.base.util.Base;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DXServer extends Base {
	/**
	 * Only the first matching row is read; with no match, id stays 0 and the defaults remain.
	 * Query errors are printed rather than thrown, and baseParams is built either way.
	 */
	public DXServer(long theid){
		DBConnection exchangeDB = null;
		exchangeDB = newBusDB();

		String sql = "SELECT id,DX_HOST,DX_PORT,OP_DELAY,OP_INTERVAL,DX_NEXT_HOP FROM T_DX_SERVER WHERE id=?";		
		try {
			exchangeDB.query(sql, new DBParameter[] { 
					new DBParameter(DBParameter.DB_TYPE_LONG, theid)}, 
					new DBProcess() {						
							public void process(ResultSet rs) throws Exception {
								if (rs.next()) {
									id = rs.getLong("id");
									host = rs.getString("DX_HOST");									
									int _tmpport = rs.getInt("DX_PORT");
									// A port, delay or interval that is not positive leaves the
									// field initializer's value. Those initializers run before
									// this constructor body even though they are declared below
									// it.
									if (_tmpport > 0) port = _tmpport;
									
									long _tmpDelay = rs.getLong("OP_DELAY");
									if (_tmpDelay > 0) opDelay = _tmpDelay;
									
									long _tmpInter = rs.getLong("OP_INTERVAL");
									if (_tmpInter > 0) opInterval = _tmpInter;
									
									nextHopId = rs.getLong("DX_NEXT_HOP");
								}
							}
						});
			// A positive next-hop id constructs another DXServer by id, which follows its own next
			// hop in turn.
			if(nextHopId > 0){
				nextHop = new DXServer(nextHopId);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		buildBaseParams();		
	}
	
	public DXServer(){
		// The host falls back to "localhost" when the property is absent.
		String _host = busDbConf.getProperty("dxserver", "localhost");
		DBConnection exchangeDB = null;
		exchangeDB = newBusDB();

		String sql = "SELECT id,DX_HOST,DX_PORT,OP_DELAY,OP_INTERVAL,DX_NEXT_HOP FROM T_DX_SERVER WHERE DX_HOST=?";		
		try {
			exchangeDB.query(sql, new DBParameter[] {
					new DBParameter(DBParameter.DB_TYPE_STRING, _host)}, 
					new DBProcess() {						
							public void process(ResultSet rs) throws Exception {
								if (rs.next()) {
									id = rs.getLong("id");
									host = rs.getString("DX_HOST");									
									int _tmpport = rs.getInt("DX_PORT");
									if (_tmpport > 0) port = _tmpport;
									
									long _tmpDelay = rs.getLong("OP_DELAY");
									if (_tmpDelay > 0) opDelay = _tmpDelay;
									
									long _tmpInter = rs.getLong("OP_INTERVAL");
									if (_tmpInter > 0) opInterval = _tmpInter;
									
									nextHopId = rs.getLong("DX_NEXT_HOP");
								}
							}
						});
			if(nextHopId > 0){
				nextHop = new DXServer(nextHopId);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		buildBaseParams();
	}

	private long id;
	private String host;
	private int port = 12016;
	/**
	 * 24*60*60 = 86400 is kept unless the row supplies a positive OP_DELAY; OP_INTERVAL below
	 * follows the same rule.
	 */
	private long opDelay = 24*60*60L;
	private long opInterval = 24*60*60L;

	private DXServer nextHop;
	private long nextHopId;
	private ArrayList<DXRoute> routeList = new ArrayList<DXRoute>();  
	private String baseParams;
	private Timestamp exchangeCurTime;

	public void loadDXRoute(){

		// Cleared first so a reload replaces the routes instead of appending to them. Each new
		// route object loads its steps fresh.
		routeList.clear();
		
		final DXServer dxServer = this;
		DBConnection exchangeDB = null;
		exchangeDB = newBusDB();

		String sql = "SELECT id,ROUTE_TYPE,FROM_NODE,TO_NODE,LAST_OP_TIME FROM T_DX_ROUTE WHERE DX_SERVER_id=? ORDER BY ROUTE_ORDER";
		try {
			// Opened explicitly here and shared by the route query and every step query, then
			// closed in finally.
			exchangeDB.open();			
			
			exchangeDB.query(sql,
					new DBParameter[]{new DBParameter(DBParameter.DB_TYPE_LONG,dxServer.getId())},
					new DBProcess(){						
						public void process(ResultSet rs) throws Exception {
							while(rs.next()){
								
								String routeType = rs.getString("ROUTE_TYPE"); 
								
								DXRoute route = DXRoute.createRoute(dxServer, routeType );
								route.setId(rs.getLong("id"));
								route.setFromNode(rs.getString("FROM_NODE"));
								route.setToNode(rs.getString("TO_NODE"));
								route.setLastOpTime(rs.getTimestamp("LAST_OP_TIME"));
								
								dxServer.addDXRoute(route);
							}
						}});
			
			// Steps are loaded only after the route query returns, by walking the list its
			// callback filled.
			for(DXRoute rt : routeList){
				rt.loadDXOperation(exchangeDB);
			}			
		} catch (Exception e1) {
			e1.printStackTrace();
		}finally {
			try {
				exchangeDB.close();
			} catch (Exception e) {
			}
		}
	}	
	
	public long getId(){
		return id;
	}

	public void setHost(String host){
		this.host = host;
	}
	public String getHost(){
		return host;
	}
	
	public void setPort(int port){
		this.port = port;
	}
	public int getPort(){
		return port;
	}

	public void setOpDelay(long opDelay){
		this.opDelay = opDelay;
	}
	public long getOpDelay(){
		return opDelay;
	}
	
	public void setOpInterval(long opInterval){
		this.opInterval = opInterval;
	}
	public long getOpInterval(){
		return opInterval;
	}
	
	public DXServer getNextHop(){
		return nextHop;
	}
	
	
	public void addDXRoute(DXRoute route){
		if(route != null){
			routeList.add(route);
		}
	}
	public List<DXRoute> getRouteList(){
		return this.routeList;
	}
	
	
	public String getBaseParams(){		
		
		// Requires exchange() to have set exchangeCurTime; before that call,
		// exchangeCurTime.toString() throws NullPointerException. String.valueOf writes "null" if
		// baseParams were unset.
		StringBuilder sb = new StringBuilder(String.valueOf(baseParams));
		sb.append("EXCHANGE_CURTIME='").append(BDLScript.encodeString(exchangeCurTime.toString())).append("',");

		return sb.toString();
	}	
	
	public void exchange() {
		Calendar ca = Calendar.getInstance();
		// Each call records a new time, and every later read sees this value until the next call.
		exchangeCurTime = new Timestamp(ca.getTimeInMillis());

		// wait for 1s
		try {
			// The pause comes after the timestamp is taken, so the recorded time is about one
			// second older than the return.
			Thread.sleep(1*1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Timestamp getExchangeCurTime() {
		return exchangeCurTime;
	}
	
	private void buildBaseParams(){
		StringBuilder sb = new StringBuilder();
		sb.append("T_DX_SERVER.id=").append(id).append(",");
		sb.append("T_DX_SERVER.DX_HOST='").append(host).append("',");
		sb.append("T_DX_SERVER.DX_PORT=").append(port).append(",");
		sb.append("T_DX_SERVER.OP_DELAY=").append(opDelay).append(",");
		sb.append("T_DX_SERVER.OP_INTERVAL=").append(opInterval).append(",");
		sb.append("T_DX_SERVER.DX_NEXT_HOP=").append(nextHopId).append(",");
		this.baseParams = sb.toString();		
	}
}
