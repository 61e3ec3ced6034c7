package com.caldabex.base.notify.server;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据类 定义了发送消息的接口
 */
public class NotifyMsg
{
	/**
	 * 通知立即发送
	 */
	public static final String	SEND_MODE_IMMEDIATE	= "immediate";
	/**
	 * 通知定时发送
	 */
	public static final String	SEND_MODE_TIMER		= "timer";

	/**
	 * 通知发送一次
	 */
	public static final String	TIMER_TYPE_ONCE		= "once";
	/**
	 * 通知周期循环发送
	 */
	public static final String	TIMER_TYPE_CYCLE	= "cycle";
	/**
	 * 消息ID
	 */
	private long				sendId;

	/**
	 * 设置消息ID
	 * 
	 * @param sendId
	 */
	public void setSendId(long sendId)
	{
		this.sendId = sendId;
	}
	
	
	/**
	 * 添加一个接收人
	 * 
	 * @param to
	 */
	public void addTo(To to)
	{
		// Appends to the current list, which setToList may have replaced; duplicates are kept.
		toList.add(to);
	}
	
	/**
	 * 接收人列表
	 */
	private List<To>			toList	= new ArrayList<To>();

	/**
	 * 标题
	 */
	private String				title	= "<no>";

	/**
	 * 内容
	 */
	private String				content;

	/**
	 * 发送状态
	 */
	private String				sendStatus;

	/**
	 * 发送时间
	 */
	private Timestamp			sendTime;

	/**
	 * 发送模式:SEND_MODE_IMMEDIATE-立即发送，SEND_MODE_TIMER-定时发送
	 */
	private String				sendMode	= NotifyMsg.SEND_MODE_IMMEDIATE;

	/**
	 * 定时类型:TIMER_TYPE_ONCE-单次定时，TIMER_TYPE_CYCLE-周期定时
	 */
	private String				timerType	= NotifyMsg.TIMER_TYPE_ONCE;

	/**
	 * 触发时间
	 */
	private Timestamp			triggerTime;

	/**
	 * 周期间隔时间
	 */
	private int				cycleInterval;

	/**
	 * 追加间隔时间
	 */
	private int				appendInterval;
	
	/**
	 * 最大发送次数
	 */
	private int					sendTimes	= 1;
	
	/**
	 * 消息来源
	 */
	private String				fromType	= "inner";
	
	
	/**
	 * 发送人
	 */
	private String				sendFrom;
	
	/**
	 * 发送人
	 */
	private String				sendUser;

	/**
	 * 已发送次数
	 */
	private int					sentTimes;

	/**
	 * 构造方法，从数据库加载消息
	 * 
	 * @param sendId
	 *            消息ID
	 * @throws Exception
	 */
	public NotifyMsg(long sendId) throws Exception
	{
		// sendId is set first so it holds even when no row matches; then the other fields keep
		// their defaults and no error is raised.
		this.sendId = sendId;
		
		// 查询消息基本内容
		DBConnection dbc = NotifyEngine.newBusDB();
		dbc.query("SELECT TITLE,CONTENT,SEND_STATUS,SEND_MODE,TIMER_TYPE,TRIGGER_TIME,CYCLE_INTERVAL,SEND_TIMES,SEND_USER,SEND_TIME FROM T_MESSAGE_SEND WHERE id=?", new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(sendId)) }, new DBProcess()
		{
			@Override
			public void process(ResultSet rs) throws Exception
			{
				// Only the first row is read. fromType, sendFrom, appendInterval and sentTimes are
				// not selected and keep their defaults.
				if (rs.next())
				{
					// A null TITLE is stored as null, bypassing the setTitle rule that keeps
					// "<no>".
					title = rs.getString("TITLE");
					content = rs.getString("CONTENT");
					sendStatus = rs.getString("SEND_STATUS");
					sendMode = rs.getString("SEND_MODE");
					timerType = rs.getString("TIMER_TYPE");
					triggerTime = rs.getTimestamp("TRIGGER_TIME");
					// getInt returns 0 for SQL NULL, so a null SEND_TIMES makes sendCompleted()
					// true at once.
					cycleInterval = rs.getInt("CYCLE_INTERVAL");
					sendTimes = rs.getInt("SEND_TIMES");
					sendUser = rs.getString("SEND_USER");
					sendTime = rs.getTimestamp("SEND_TIME");
				}
			}

		});

		// 查询消息接收人
		dbc.query("SELECT SEND_TYPE,RECEIVE_OBJECT FROM T_MSEND_RECEIVE WHERE SEND_id=?", new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(sendId)) }, new DBProcess()
		{
			@Override
			public void process(ResultSet rs) throws Exception
			{
				// A null or empty SEND_TYPE falls back to the user type through To.setToType.
				while (rs.next())
					addTo(new To(rs.getString("RECEIVE_OBJECT"), rs.getString("SEND_TYPE")));
			}

		});

	}

	/**
	 * 构造方法
	 */
	public NotifyMsg()
	{

	}

	/**
	 * 设置方法 消息编号，发送人，标题，内容
	 * 
	 * @param sendId
	 * @param from
	 * @param title
	 * @param content
	 */
	public void set(long sendId, String from, String title, String content)
	{
		set(from, title, content);
		// sendId is assigned after the three-field overload runs.
		this.sendId = sendId;
	}

	/**
	 * 设置方法 发送人，标题，内容
	 * 
	 * @param from
	 * @param title
	 * @param content
	 */
	public void set(String from, String title, String content)
	{
		setSendUser(from);
		// An empty title keeps the current one, but content is always overwritten, even with null.
		if (title != null && !title.isEmpty())
			setTitle(title);
		setContent(content);
	}


	/**
	 * Equality is by sendId only, so unsaved messages with id 0 compare equal; a null or
	 * non-NotifyMsg argument throws instead of returning false.
	 */
	@Override
	public boolean equals(Object obj)
	{
		//比较MsgId
		if (this.sendId == ((NotifyMsg)obj).sendId)
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * 获取消息ID
	 * 
	 * @return
	 */
	public long getSendId()
	{
		return sendId;
	}

	/**
	 * 获取接收人列表
	 * 
	 * @return
	 */
	public List<To> getToList()
	{
		// Returns the live list; changes through it affect this message.
		return toList;
	}



	/**
	 * 设置接收人列表
	 * 
	 * @param toList
	 */
	public void setToList(List<To> toList)
	{
		this.toList = toList;
	}

	/**
	 * 获取标题
	 * 
	 * @return
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title)
	{
		// Null or empty titles are ignored, keeping "<no>" or the previous title.
		if (title != null && !title.isEmpty())
			this.title = title;
	}

	/**
	 * 获取通知内容
	 * 
	 * @return
	 */
	public String getContent()
	{
		return content;
	}

	/**
	 * 设置通知内容
	 * 
	 * @param content
	 */
	public void setContent(String content)
	{
		this.content = content;
	}

	/**
	 * 获取发送状态
	 * 
	 * @return
	 */
	public String getSendStatus()
	{
		return sendStatus;
	}

	/**
	 * 设置发送状态
	 * 
	 * @param sendStatus
	 */
	public void setSendStatus(String sendStatus)
	{
		this.sendStatus = sendStatus;
	}

	/**
	 * 获取发送时间
	 * 
	 * @return
	 */
	public Timestamp getSendTime()
	{
		return sendTime;
	}

	/**
	 * 设置发送时间
	 * 
	 * @param sendTime
	 */
	public void setSendTime(Timestamp sendTime)
	{
		this.sendTime = sendTime;
	}


	/**
	 * 获取发送模式
	 * 
	 * @return
	 */
	public String getSendMode()
	{
		return sendMode;
	}

	/**
	 * 设置发送模式
	 * 
	 * @param sendMode
	 */
	public void setSendMode(String sendMode)
	{
		this.sendMode = sendMode;
	}

	/**
	 * 获取定时类型
	 * 
	 * @return
	 */
	public String getTimerType()
	{
		return timerType;
	}

	/**
	 * 设置定时类型
	 * 
	 * @param timerType
	 */
	public void setTimerType(String timerType)
	{
		this.timerType = timerType;
	}

	/**
	 * 获取触发时间
	 * 
	 * @return
	 */
	public Timestamp getTriggerTime()
	{
		return triggerTime;
	}

	/**
	 * 设置触发时间
	 * 
	 * @param triggerTime
	 */
	public void setTriggerTime(Timestamp triggerTime)
	{
		this.triggerTime = triggerTime;
	}

	/**
	 * 获取周期间隔时间
	 * 
	 * @return
	 */
	public int getCycleInterval()
	{
		return cycleInterval;
	}

	/**
	 * 设置周期间隔时间
	 * @param cycleInterval
	 */
	public void setCycleInterval(int cycleInterval)
	{
		this.cycleInterval = cycleInterval;
	}

	/**
	 * 获取追加间隔时间
	 * 
	 * @return
	 */
	public int getAppendInterval()
	{
		return appendInterval;
	}

	/**
	 * 设置追加间隔时间
	 * @param appendInterval
	 */
	public void setAppendInterval(int appendInterval)
	{
		this.appendInterval = appendInterval;
	}

	/**
	 * 获取任务执行次数
	 * 
	 * @return
	 */
	public int getSendTimes()
	{
		return sendTimes;
	}

	/**
	 * 设置任务执行次数
	 * @param sendTimes
	 */
	public void setSendTimes(int sendTimes)
	{
		this.sendTimes = sendTimes;
	}

	/**
	 * 获取消息来源
	 * 
	 * @return
	 */
	public String getFromType()
	{
		return fromType;
	}

	/**
	 * 设置消息来源
	 * @param fromType
	 */
	public void setFromType(String fromType)
	{
		this.fromType = fromType;
	}

	/**
	 * 获取发送人
	 * 
	 * @return
	 */
	public String getSendFrom()
	{
		return sendFrom;
	}

	/**
	 * 设置发送人
	 * @param sendFrom
	 */
	public void setSendFrom(String sendFrom)
	{
		this.sendFrom = sendFrom;
	}

	/**
	 * 获取已发送次数
	 * 
	 * @return
	 */
	public int getSentTimes()
	{
		return sentTimes;
	}

	/**
	 * 设置已发送次数
	 * @param sentTimes
	 */
	public void setSentTimes(int sentTimes)
	{
		this.sentTimes = sentTimes;
	}

	/**
	 * 增加已发送次数
	 */
	public void increaseSentTimes()
	{
		this.sentTimes++;
	}

	/**
	 * 发送任务是否完成
	 * 
	 * @return
	 */
	public boolean sendCompleted()
	{
		// Completed once sentTimes reaches sendTimes: with sendTimes 3 it is true after the third
		// increaseSentTimes(); with 0 or less it is true from the start.
		if (this.sentTimes >= this.sendTimes)
			return true;
		else
			return false;
	}

	/**
	 * 获取发送人
	 * 
	 * @return
	 */
	public String getSendUser()
	{
		return sendUser;
	}

	/**
	 * 设置发送人
	 * @param sendUser
	 */
	public void setSendUser(String sendUser)
	{
		this.sendUser = sendUser;
	}

	/**
	 * 类:接收人
	 */
	public class To
	{
		/**
		 * 类型:用户
		 */
		public static final String	TYPE_USER	= "user";
		/**
		 * 类型:组
		 */
		public static final String	TYPE_GROUP	= "group";
		/**
		 * 类型:设备
		 */
		public static final String	TYPE_DEVICE	= "device";

		/**
		 * 获取接收人
		 * @return
		 */
		public String getTo()
		{
			return to;
		}

		/**
		 * 设置接收人
		 * @param to
		 */
		public void setTo(String to)
		{
			this.to = to;
		}

		/**
		 * 获取接收人类型
		 * @return
		 */
		public String getToType()
		{
			return toType;
		}

		/**
		 * 设置接收人类型
		 * @param toType
		 */
		public void setToType(String toType)
		{
			// A null or empty type keeps TYPE_USER or the type already set.
			if (toType != null && !toType.isEmpty())
				this.toType = toType;
		}

		/**
		 * 构造方法
		 * 
		 * @param to
		 *            接收人
		 * @param toType
		 *            接收人类型
		 */
		public To(String to, String toType)
		{
			// To is an inner class, so it is created through a NotifyMsg instance, as in msg.new
			// To(...).
			setTo(to);
			setToType(toType);
		}

		/**
		 * 接收人
		 */
		private String	to;

		/**
		 * 接收人类型
		 */
		private String	toType	= TYPE_USER;

		/**
		 * 所属消息
		 */
		private NotifyMsg	notifyMsg;
	}
}
