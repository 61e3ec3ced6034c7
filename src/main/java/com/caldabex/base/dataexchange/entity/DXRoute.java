/*
 * Abstract route between two nodes of an exchange server, where each node string is parsed into a
 * BDLScript. DXServer.loadDXRoute creates routes through createRoute, sets their fields, then
 * calls loadDXOperation to collect ordered steps. A subclass's exchange() runs those steps and
 * calls updateLastOPTime, which writes the server's current exchange time back to T_DX_ROUTE.
 * getBaseParams supplies the route's column values as text for combining with the server and step
 * text.
 */
package com.caldabex.base.dataexchange.entity;

import abu.bdl.BDLScript;
import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public abstract class DXRoute {
	protected long id;
	protected String routeType;
	protected String fromNode;
	protected BDLScript fromBDL;
	protected String toNode;
	protected BDLScript toBDL;
	protected Timestamp lastOpTime;
	protected DXServer dxServer;
	
	
	public abstract void exchange();
	
	/**
	 * Both branches build a DbRoute, so any route type, null included, yields a route whose
	 * routeType is "db".
	 */
	static DXRoute createRoute(DXServer dxServer, String routeType){
		DXRoute result;
		if("db".equalsIgnoreCase(routeType)){
			result = new DbRoute(dxServer);
		}
		else {
			result = new DbRoute(dxServer);
		}
		
		return result;
	}
	
	/**
	 * Stores dxServer's exchange time, so DXServer.exchange() must have run first. It uses its own
	 * connection from DXServer.newBusDB, separate from the route's databases. On failure it prints
	 * the statement with its values and rethrows.
	 */
	public void updateLastOPTime() throws Exception {
		final Timestamp curTime =  dxServer.getExchangeCurTime();
		
		DBConnection exchangeDB = null;
		exchangeDB = DXServer.newBusDB();
		
		String dbSqlStr = "UPDATE T_DX_ROUTE SET LAST_OP_TIME=? WHERE id=?";
		try{
			exchangeDB.update(dbSqlStr, new DBParameter[]{
					new DBParameter(DBParameter.DB_TYPE_DATETIME,curTime),
					new DBParameter(DBParameter.DB_TYPE_LONG,id)
			});
		}catch(Exception e){
			StringBuilder sb = new StringBuilder("UPDATE T_DX_ROUTE SET LAST_OP_TIME=");
			sb.append(curTime);
			sb.append(" WHERE id=").append(id);
			System.out.println(sb.toString());
			throw e;
		}
		
	}
	
	/**
	 * Steps in the order they were read. loadDXOperation appends without clearing, so loading
	 * twice on one route duplicates steps.
	 */
	protected ArrayList<DXOperation> opList = new ArrayList<DXOperation>(); 
	
	/**
	 * Builds one DXOperation per step row of this route, sorted by OPERATE_ORDER, and ties each to
	 * this route. A null connection leaves the list untouched.
	 */
	public void loadDXOperation(DBConnection exchangeDb) throws Exception {
		if (exchangeDb == null)
			return;		

		final DXRoute route = this;
		String sql = "SELECT id,FROM_OPERATE_TYPE,FROM_OPERATE,FROM_PARAMETER,FROM_OK_ACTION," //0-4
				+ "FROM_NG_ACTION,TO_OPERATE_TYPE,TO_OPERATE,TO_PARAMETER,TO_OK_ACTION,TO_NG_ACTION," //5-10
				+ "OPERATE_ORDER FROM T_DX_OPERATION WHERE ROUTE_id=? ORDER BY OPERATE_ORDER";
			exchangeDb.query(sql,
					new DBParameter[]{ new DBParameter(DBParameter.DB_TYPE_LONG,id) }, 
					new DBProcess(){

						public void process(ResultSet rs) throws Exception {
							while(rs.next()){
								DXOperation op = new DXOperation(route);
								op.setId(rs.getLong("id"));
								op.setFromOperateType(rs.getString("FROM_OPERATE_TYPE")); //1
								op.setFromOperate(rs.getString("FROM_OPERATE")); //2
								op.setFromParamter(rs.getString("FROM_PARAMETER")); //3
								op.setFromOkAction(rs.getString("FROM_OK_ACTION")); //4
								op.setFromNgAction(rs.getString("FROM_NG_ACTION")); //5
								
								op.setToOperateType(rs.getString("TO_OPERATE_TYPE")); //6
								op.setToOperate(rs.getString("TO_OPERATE")); //7
								op.setToParamter(rs.getString("TO_PARAMETER")); //8
								op.setToOkAction(rs.getString("TO_OK_ACTION")); //9
								op.setToNgAction(rs.getString("TO_NG_ACTION")); //10
								
								op.setOperateOrder(rs.getInt("OPERATE_ORDER")); //11

								route.addOperation(op);
							}			
						}
					});

	}	
	
	public DXRoute(DXServer dxServer){
		this.dxServer=dxServer;
	}
	
	public void setId(long id){
		this.id = id;
	}
	public long getId(){
		return id;
	}
	
	public void setFromNode(String fromNode){
		this.fromNode = fromNode;
		// If parsing fails, the trace is printed and fromBDL keeps its previous value, which is
		// null on a new route. setToNode handles toBDL the same way.
		try {
			this.fromBDL = new BDLScript(fromNode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getFromNode(){
		return fromNode;
	}
	public BDLScript getFromBDL(){
		return this.fromBDL;
	}
	
	public void setToNode(String toNode){
		this.toNode = toNode;		
		try {
			this.toBDL = new BDLScript(toNode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getToNode(){
		return toNode;
	}
	public BDLScript getToBDL(){
		return this.toBDL;
	}
	
	public void setLastOpTime(Timestamp lastOpTime){
		this.lastOpTime = lastOpTime;
	}
	public Timestamp getLastOpTime(){
		return this.lastOpTime;
	}
	
	public DXServer getDxServer() {
		return dxServer;
	}
	
	public void addOperation(DXOperation op){
		if(op != null){
			opList.add(op);
		}
	}
	public List<DXOperation> getOpList(){
		return this.opList;
	}
	
	/**
	 * Cached on the first call, so later changes to the nodes or to lastOpTime are not reflected.
	 */
	protected String baseParams;
	public String getBaseParams(){
		if (baseParams == null){
			StringBuilder sb = new StringBuilder();
			sb.append("T_DX_ROUTE.id=").append(id).append(",");
			sb.append("T_DX_ROUTE.DX_SERVER_id=").append(dxServer.getId()).append(",");
			sb.append("T_DX_ROUTE.ROUTE_TYPE='").append(routeType).append("',");
			sb.append("T_DX_ROUTE.FROM_NODE='").append(BDLScript.encodeString(fromNode)).append("',");
			sb.append("T_DX_ROUTE.TO_NODE='").append(BDLScript.encodeString(toNode)).append("',");
			// String.valueOf turns a null last-op time into "null" before encoding.
			sb.append("T_DX_ROUTE.LAST_OP_TIME='").append(BDLScript.encodeString(String.valueOf(lastOpTime))).append("',");
			
			this.baseParams = sb.toString();
		}
		return baseParams;
	}	

}
