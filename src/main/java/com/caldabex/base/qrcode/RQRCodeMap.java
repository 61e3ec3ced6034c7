/*
 * Holds RQRCode objects keyed by sessionId in a TimedMap and deletes each one's image file when
 * the map's callback reports it.
 */
package com.caldabex.base.qrcode;

import abu.map.TimedMap;
import abu.pool.service.Event;

import java.io.File;

public class RQRCodeMap extends TimedMap<String, RQRCode> {
	public RQRCodeMap() {
		super(SESSION_TIME_OUT, new Event() {
			@Override
			public final void notice(Object... events) {
				RQRCode qrcode = null;
				// The callback reads events[0] as the key and events[1] as the RQRCode; a null
				// code is skipped.
				if((qrcode = (RQRCode)events[1]) != null) {
					String qrImgPath = qrcode.getSavePath();
					File qrImgFile = new File(qrImgPath);
					boolean deleted = qrImgFile.delete();
					System.out.println("key=" + events[0] + " delete " + deleted);
				}
			}
		});
	}
	
	public RQRCode put(RQRCode qrcode) {
		return super.put(qrcode.getSessionId(), qrcode);
	}
	
	/**
	 * 根据QRCode图片生成的原始信息获取RQRCode对象
	 * @param qrContent 初始化RQRCode对象时的content
	 * @return RQRCode对象
	 */
	public RQRCode getByData(String qrContent) {
		// qrContent must be the Base64 ciphertext; if the marker is missing, the lookup key is
		// null.
		String origContent = RQRCode.decodeContent(qrContent);
		String sessionId = RQRCode.getSessionIdByContent(origContent);
		return super.get(sessionId);
	}

	private static final long serialVersionUID = 1L;
	public static final long SESSION_TIME_OUT = 120L;	// session超时时间
}
