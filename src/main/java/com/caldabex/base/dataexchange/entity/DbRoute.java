/*
 * Runs a route's steps between two databases whose driver, URL, user and password come from the
 * source and destination node scripts. Both connections are opened with a transaction each. Steps
 * run in list order, then the route's last-op time is written, and both sides commit only when all
 * of that succeeded; otherwise both roll back. Each statement comes from
 * RandooString.toPlaneString, given the step's operate text and a key=value string built from
 * server, route and step values plus parameter text.
 */
package com.caldabex.base.dataexchange.entity;

import abu.crypto.Base64Util;
import abu.pool.db.DBConnection;
import abu.pool.db.DBProcess;

import com.caldabex.base.crypto.Randoo3DES;
import com.caldabex.base.util.RandooString;

import java.sql.ResultSet;

final class DbRoute extends DXRoute {

	public DbRoute(DXServer dxServer) {
		super(dxServer);
		this.routeType = "db";
	}

	/**
	 * With no steps, no connection is opened and the last-op time is not updated.
	 */
	@Override
	public final void exchange() {
		if(opList.isEmpty()){
			return;
		}

		Randoo3DES rdDes = new Randoo3DES();

		String s_dbclass, s_dburl, s_dbuser, s_dbpass;
		s_dbclass = fromBDL.get("dbdriver"); //db driver
		s_dburl = fromBDL.get("dburl"); //DB url
		s_dbuser = fromBDL.get("dbuser");
		s_dbpass = fromBDL.get("dbpass");
		String fromEncPass;
		// A plain dbpass wins. Otherwise dbenpass is Base64-decoded and decrypted with Randoo3DES.
		// With neither, an empty password is used; the destination follows the same rule.
		if(s_dbpass == null){
			fromEncPass = fromBDL.get("dbenpass");
			if(fromEncPass == null){
				s_dbpass = "";
			}
			else{
				s_dbpass = new String( rdDes.decrypt(Base64Util.decode(fromEncPass)));
			}
		}
		DBConnection fromDB = new DBConnection(s_dbclass,s_dburl,s_dbuser,s_dbpass);

		s_dbclass = toBDL.get("dbdriver"); //db driver
		s_dburl = toBDL.get("dburl"); //DB url
		s_dbuser = toBDL.get("dbuser");
		s_dbpass = toBDL.get("dbpass");
		String toEncPass;

		if(s_dbpass == null){
			toEncPass = toBDL.get("dbenpass");
			if(toEncPass == null){
				s_dbpass = "";
			}
			else{
				s_dbpass = new String(rdDes.decrypt(Base64Util.decode(toEncPass)));
			}
		}		
		DBConnection toDB = new DBConnection(s_dbclass,s_dburl,s_dbuser,s_dbpass);

		try {				
			fromDB.open();
			toDB.open();

			// run all operations in one transaction on each side
			fromDB.beginTransaction();
			toDB.beginTransaction();

			// Server text comes first, then route text; each step appends its own values to this.
			String baseParams = dxServer.getBaseParams() + getBaseParams();

			for (DXOperation op : opList){
				String fromOperateType = op.getFromOperateType();
				String fromOperate = op.getFromOperate();
				String fromParam = op.getFromParamter();
				String fromOKAction = op.getFromOkAction();
				String fromNGAction = op.getFromNgAction();
				String toOperateType = op.getToOperateType();
				String toOperate = op.getToOperate();
				String toParam = op.getToParamter();
				String toOKAction = op.getToOkAction();
				String toNGAction = op.getToNgAction();

				String baseParam1 = baseParams + op.getBaseParams();
				// A source query runs the destination update once per result row. A source update
				// runs once, followed by one destination update. Any other source type runs only
				// the destination update.
				if("query".equals(fromOperateType)){
					runFromQuery(baseParam1, fromDB, fromOperate, fromParam, toDB, toOperateType, toOperate, toParam, toOKAction, toNGAction);
				}
				else if("update".equals(fromOperateType)){
					runUpdate(baseParam1, fromDB, fromOperate, fromParam);
					if("query".equals(toOperateType)){
						// a query on the destination is not executed
						String baseParam2 = baseParam1 + fromParam + ",";
					}
					else if("update".equals(toOperateType)){
						// The source parameter text and a comma go ahead of the destination's own
						// parameter text.
						String baseParam2 = baseParam1 + fromParam + ",";
						runUpdate(baseParam2, toDB, toOperate, toParam);
					}
				}
				else{

					if("query".equals(toOperateType)){
						// a query on the destination is not executed
						String baseParam2 = baseParam1 + fromParam + ",";
					}
					else if("update".equals(toOperateType)){
						String baseParam2 = baseParam1 + fromParam + ",";
						runUpdate(baseParam2, toDB, toOperate, toParam);
					}
				}
			}//for
			
			// commit once all operations succeeded
			updateLastOPTime();

			// updateLastOPTime runs before the commits on its own connection; if it throws,
			// neither side commits and both roll back.
			fromDB.commit();
			toDB.commit();
		}catch (Exception e) {
			e.printStackTrace();
			try {
				fromDB.rollback();
			}catch (Exception ex) {
			}
			try {
				toDB.rollback();
			}catch (Exception ex) {
			}
		}finally {
			try {
				fromDB.close();
			} catch (Exception e) {
			}
			try {
				toDB.close();
			} catch (Exception e) {
			}			
		}
	}

	private void runFromQuery(final String baseParams, DBConnection fromDB, String fromOperate, final String fromParam, final DBConnection toDB, final String toOperateType, final String toOperate, final String toParam, final String toOKAction, final String toNGAction)
			throws Exception {

		// Blank source text skips the whole step, including its destination updates.
		if((fromOperate == null) || (fromOperate.trim().isEmpty())){
			return;
		}
		String fromSQL = RandooString.toPlaneString(fromOperate,baseParams + fromParam);
		try{
			fromDB.query(fromSQL, new DBProcess() {
				public void process(ResultSet rs) throws Exception {					
					while (rs.next()) {
						// RandooString.makeDBRSParam adds the current row's values between the
						// base values and the source parameter text, so each destination update
						// sees that row.
						String finalParams = baseParams + RandooString.makeDBRSParam(rs) + fromParam + ",";
						if("query".equals(toOperateType)){
							// a query on the destination is not executed
						}
						else if("update".equals(toOperateType)){
							runUpdate(finalParams, toDB, toOperate, toParam);
						}
					}
				}
			});
		}catch(Exception e){
			System.out.println("Failures occur while executing SQL");
			System.out.println("FAILED_OP[" + fromSQL + "]");
			throw e;
		}
		
	}

	/**
	 * Used for both source and destination updates. A blank statement is skipped; a failure prints
	 * the built SQL and rethrows, so exchange() rolls back.
	 */
	static void runUpdate(String baseParams, DBConnection db, String operate, String param) throws Exception {
		if((operate == null) || (operate.trim().isEmpty())){
			return;
		}
		String sql = RandooString.toPlaneString(operate,baseParams + param);
		try{
			db.update(sql);
		}catch(Exception e){
			System.out.println("Failures occur while executing SQL");
			System.out.println("FAILED_OP[" + sql + "]");
			throw e;
		}
	}	

	private static void noOp() throws Exception{
		
	}

	

}
