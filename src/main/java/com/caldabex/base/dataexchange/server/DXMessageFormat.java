/*
 * Maps FID_DATA_EXCHANGE to the name "DataExchange" in fidMap and to a DXChgGroup in transMap, the
 * two tables inherited from DefaultMessageFormat.
 */
package com.caldabex.base.dataexchange.server;

import com.caldabex.base.comm.server.message.DefaultMessageFormat;
import com.caldabex.base.dataexchange.DXMessageDef;
import com.caldabex.base.dataexchange.server.transgroup.DXChgGroup;

public class DXMessageFormat extends DefaultMessageFormat implements
		DXMessageDef {

	public DXMessageFormat() {
		fidMap.put(FID_DATA_EXCHANGE, "DataExchange");
		transMap.put(FID_DATA_EXCHANGE, new DXChgGroup());
	}
}
