/*
 * Runs the transaction for a parsed request. It checks the request with MessageFormat.transCheck,
 * then calls the TransProcess registered for the fid and records a result code in the head for
 * ResponseWrapper to use.
 */
package com.caldabex.base.comm.server;

import abu.pool.net.message.Message;
import abu.pool.service.Action;

import com.caldabex.base.comm.server.message.MessageFormat;
import com.caldabex.base.comm.server.transgroup.TransProcess;

import java.util.Calendar;
import java.util.Date;

/**
 * 处理transaction的动作
 */
final class TransactionAction implements Action {
	/**
	 * 成功PROCESS一个数据包后返回的代码
	 * 
	 * @return CONTINUE
	 */
	private static int getContinueCode() {
		return CONTINUE;
	}
	
	/**
	 * 执行交易的PROCESS
	 * 1、根据FunctionID打印执行交易的信息
	 * 2、调用MessageFormat的transCheck检验交易，检验失败且message中没有返回码时设置返回码
	 * 3、根据FunctionID从MessageFormat中获取执行交易的类，来处理message
	 * 
	 * 交易执行失败或出现异常时，如果message中没有返回码，则设置为未知错误
	 */
	public final int execute(Action action, Object... args) {
		int res = CONTINUE;
		// args[2] must be the Message, and messageFormat is the one that RequestParser stored
		// there.
		Message message = (Message) args[2];
		int FID = ((Integer) message.get("head", "fid")).intValue();
		MessageFormat msgFormat = (MessageFormat) message.get("body", "messageFormat");

		Date now = Calendar.getInstance().getTime();
		System.out.println(now + " begin transaction: FID=" + FID + "," + msgFormat.getFidInfo(FID));
		
		/**
		 * 交易检查
		 */
		boolean isAuthorized = msgFormat.transCheck(args);
		// A failed check keeps any result code already set and otherwise uses CODE_CHECK_FAILED.
		if (!isAuthorized) {
			String code = (String) message.get("head", "resultcode");
			if (code == null) {
				code = MessageFormat.CODE_CHECK_FAILED;
				message.set("head", "resultcode", code);
			}
			System.out.println("Trans check failed, code=" + code);
			return COMPLETE;
		}

		TransProcess trans = msgFormat.getTransProcess(FID);
		// With no TransProcess, the result code is left as it is and CONTINUE is returned.
		if (trans != null) {
			try {
				int ires = trans.process(args);
				// A return of 0 sets CODE_SUCCESS, even over an existing code. Any other value
				// keeps an existing code or sets CODE_UNKNOWN_ERROR. Both paths return CONTINUE.
				if (ires == 0)
					message.set("head", "resultcode", MessageFormat.CODE_SUCCESS);
				else {
					String code = (String) message.get("head", "resultcode");
					if (code == null)
						message.set("head", "resultcode", MessageFormat.CODE_UNKNOWN_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				String code = (String) message.get("head", "resultcode");
				if (code == null)
					message.set("head", "resultcode", MessageFormat.CODE_UNKNOWN_ERROR);
				return COMPLETE;
			}
			res = getContinueCode();
		}

		return res;
	}
}
