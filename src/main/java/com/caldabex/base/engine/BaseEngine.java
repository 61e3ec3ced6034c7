/*
 * Static request handlers that read inputs from the "in" section of a Message and write results to
 * "out". Besides a current-time handler, they run a QR-code session flow. makeQRCode or makeQRURL
 * encodes content to an image file and stores the code in qrcodeMap. qrcodeWait blocks on a stored
 * code until it is scanned or the timeout passes. qrcodeScan finds the code by its data, wakes the
 * waiter and removes the session. qrcodeMap is the only state these handlers share.
 */
package com.caldabex.base.engine;

import abu.configlib.ConfigLib;
import abu.pool.net.message.Message;
import abu.systemutil.SystemUtil;

import com.caldabex.base.qrcode.RQRCode;
import com.caldabex.base.qrcode.RQRCodeMap;
import com.caldabex.base.util.Base;

import java.util.Calendar;

public class BaseEngine extends Base {
	public final static RQRCodeMap qrcodeMap = new RQRCodeMap();

	/**
	 * 获得当前时间
	 */
	public static synchronized void getCurrent(Message msg) {
		msg.set("out", "now", SystemUtil.getCurrentDate());
		msg.set("out", "currentWeek", SystemUtil.getTimeField(Calendar.WEEK_OF_YEAR));
	}

	/**
	 * 生成二维码
	 */
	public static void makeQRCode(Message msg) throws Exception {
		String content = (String) msg.get("in", "content");
		if (content != null && !content.isEmpty()) {
			String savedir = ConfigLib.getInstance().getSystemItemValue("QRCODE", "SAVE_DIR");
			// Without a QRCODE SAVE_DIR setting, images are saved under the process's working
			// directory.
			if (savedir == null) {
				savedir = ".";
			}
			RQRCode qrcode = new RQRCode(savedir);
			qrcode.encodeQRCode(content, true, true);
			qrcodeMap.put(qrcode);
			msg.set("out", "sessionId", qrcode.getSessionId());
			msg.set("out", "qrcodeFile", qrcode.getSavePath());
			// Only this handler returns the timeout; makeQRURL leaves it out.
			msg.set("out", "timeout", RQRCodeMap.SESSION_TIME_OUT);
		} else {
			throw new Exception("二维码内容为空");
		}
	}

	/**
	 * 生成包含URL的二维码
	 */
	public static void makeQRURL(Message msg) throws Exception {
		String url = (String) msg.get("in", "url");
		if (url != null && !url.isEmpty()) {
			String savedir = ConfigLib.getInstance().getSystemItemValue("QRCODE", "SAVE_DIR");
			if (savedir == null) {
				savedir = ".";
			}
			RQRCode qrcode = new RQRCode(savedir);
			qrcode.encodeQRCode(url, false, false);
			qrcodeMap.put(qrcode);
			msg.set("out", "sessionId", qrcode.getSessionId());
			msg.set("out", "qrcodeFile", qrcode.getSavePath());
		} else {
			throw new Exception("二维码url为空");
		}
	}

	/**
	 * 等待二维码被扫描
	 */
	public static void qrcodeWait(Message msg) throws Exception {
		String sessionId = (String) msg.get("in", "sessionId");
		RQRCode qrcode = qrcodeMap.get(sessionId);
		if (qrcode == null) {
			throw new Exception("该二维码已经失效");
		}
		// A false result means the timeout passed unscanned and becomes an exception, so "scaned"
		// is only ever set to true.
		boolean wait = qrcode.await(RQRCodeMap.SESSION_TIME_OUT);
		if (!wait) {
			throw new Exception("请求超时");
		} else {
			msg.set("out", "scaned", wait);
		}
	}

	/**
	 * 扫描二维码
	 */
	public static void qrcodeScan(Message msg) throws Exception {
		String data = (String) msg.get("in", "data");
		RQRCode qrcode = qrcodeMap.getByData(data);
		if (qrcode == null) {
			throw new Exception("该二维码已经失效或不存在");
		} else {
			try {
				qrcode.signal();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Removal happens even if signal throws, since the catch only prints the error.
			qrcodeMap.remove(qrcode.getSessionId());
			msg.set("out", "content", qrcode.getContent());
		}
	}

	/**
	 * Demo run: if the new Message has no "in" content, makeQRCode throws at once and the later
	 * calls never run.
	 */
	public static void main(String args[]) throws Exception {
		Message msg = new Message();
		makeQRCode(msg);
		qrcodeWait(msg);
		qrcodeScan(msg);
		getCurrent(msg);
		System.out.println(msg.get("out", "now"));
		System.out.println(msg.get("out", "currentWeek"));
	}
}
