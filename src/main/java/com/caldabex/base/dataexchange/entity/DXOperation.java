/*
 * Holds one step of a data-exchange route: a source-side action (type, statement, parameter text,
 * ok and ng actions), a matching destination-side action, and the step's position within the
 * route. DXRoute.loadDXOperation creates one per row of T_DX_OPERATION. DbRoute.exchange reads the
 * getters and appends getBaseParams to the server and route text before it runs each step.
 */
package com.caldabex.base.dataexchange.entity;

import java.sql.Timestamp;

public class DXOperation {
	private long id;

	private String fromOperateType;
	private String fromOperate;
	private String fromParamter;
	private String fromOkAction;
	private String fromNgAction;
	private String toOperateType;
	private String toOperate;
	private String toParamter;
	private String toOkAction;
	private String toNgAction;
	/**
	 * Position within the route. loadDXOperation sorts its query by this column, so a route's list
	 * runs in ascending order.
	 */
	private int operateOrder;
	private Timestamp updateTime;
	/**
	 * The owning route is passed in at construction. getBaseParams reads its id, so it must be
	 * non-null by the first call.
	 */
	private DXRoute dxRoute;
	public DXOperation(DXRoute dxRoute){
		this.dxRoute = dxRoute;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getFromOperateType() {
		return this.fromOperateType;
	}
	public void setFromOperateType(String fromOperateType) {
		this.fromOperateType = fromOperateType;
	}
	public String getFromOperate() {
		return fromOperate;
	}
	public void setFromOperate(String fromOperate) {
		this.fromOperate = fromOperate;
	}
	public String getFromParamter() {
		return this.fromParamter;
	}
	public void setFromParamter(String fromParamter) {
		this.fromParamter = fromParamter;
	}
	public String getFromOkAction() {
		return this.fromOkAction;
	}
	public void setFromOkAction(String fromOkAction) {
		this.fromOkAction = fromOkAction;
	}
	public String getFromNgAction() {
		return this.fromNgAction;
	}
	public void setFromNgAction(String fromNgAction) {
		this.fromNgAction = fromNgAction;
	}
	public String getToOperateType() {
		return this.toOperateType;
	}
	public void setToOperateType(String toOperateType) {
		this.toOperateType = toOperateType;
	}
	public String getToOperate() {
		return this.toOperate;
	}
	public void setToOperate(String toOperate) {
		this.toOperate = toOperate;
	}
	public String getToParamter() {
		return this.toParamter;
	}
	public void setToParamter(String toParamter) {
		this.toParamter = toParamter;
	}
	public String getToOkAction() {
		return this.toOkAction;
	}
	public void setToOkAction(String toOkAction) {
		this.toOkAction = toOkAction;
	}
	public String getToNgAction() {
		return this.toNgAction;
	}
	public void setToNgAction(String toNgAction) {
		this.toNgAction = toNgAction;
	}
	public int getOperateOrder() {
		return operateOrder;
	}
	public void setOperateOrder(int operateOrder) {
		this.operateOrder = operateOrder;
	}
	public Timestamp getUpdateTime() {
		return this.updateTime;
	}
	public void setUpdateTime(Timestamp updateTime) {
		this.updateTime = updateTime;
	}
	public DXRoute getDxRoute() {
		return dxRoute;
	}
	public void setDxRoute(DXRoute dxRoute) {
		this.dxRoute = dxRoute;
	}
	
	/**
	 * Built on the first call and cached. Setter calls made afterwards do not change the returned
	 * text.
	 */
	private String baseParams;
	/**
	 * Builds a comma-terminated list of column=value pairs, quoting the type strings and writing a
	 * null type as bare null. Example: id 5, route 2, from type "query", no to type and order 1
	 * give
	 * T_DX_OPERATION.id=5,T_DX_OPERATION.ROUTE_id=2,T_DX_OPERATION.FROM_OPERATE_TYPE='query',T_DX_OPERATION.TO_OPERATE_TYPE=null,T_DX_OPERATION.OPERATE_ORDER=1,
	 */
	public String getBaseParams(){
		if (baseParams == null){
			StringBuilder sb = new StringBuilder();
			sb.append("T_DX_OPERATION.id=").append(id).append(",");
			sb.append("T_DX_OPERATION.ROUTE_id=").append(dxRoute.getId()).append(",");
			
			if (fromOperateType == null)
				sb.append("T_DX_OPERATION.FROM_OPERATE_TYPE=null,");
			else
				sb.append("T_DX_OPERATION.FROM_OPERATE_TYPE='").append(fromOperateType).append("',");
			if (toOperateType == null)
				sb.append("T_DX_OPERATION.TO_OPERATE_TYPE=null,");
			else
				sb.append("T_DX_OPERATION.TO_OPERATE_TYPE='").append(toOperateType).append("',");
			
			sb.append("T_DX_OPERATION.OPERATE_ORDER=").append(operateOrder).append(",");
			this.baseParams = sb.toString();
		}
		return baseParams;
	}	
	
}
