/*
 * Wraps one JDBC connection and runs plain, parameterized and stored-procedure statements on it.
 * The connection comes either from a data source looked up by JNDI name or from DriverManager with
 * a driver class, URL and credentials. The single-statement methods create the connection lazily
 * through connect() when none exists. While autoClosed is true they close it again in their
 * finally block, so each call gets a fresh connection; open() clears that flag so several calls
 * and a transaction share one connection until close(). On SQLState 08003 or 08S01 a statement is
 * retried, up to three attempts in all, and results are handed to DBProcess or DBCallProcess
 * callbacks before the statement is closed.
 */
package abu.pool.db;

import abu.pool.Connection;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Holds at most one live connection in conn, where null means none is open; each path that closes
 * it also clears or replaces it, which is what the lazy connect check relies on.
 */
public class DBConnection extends Connection
{
	/**
	 * Database kind codes kept in dbType and tested by isMySQL, isOracle and isSQLServer; nothing
	 * else in this class branches on them.
	 */
	public static byte DB_IS_MYSQL = 1;
	public static byte DB_IS_SQLSERVER = 2;
	public static byte DB_IS_ORACLE = 3;
	
	/**
	 * Prefixed to the JNDI name in connect(), so a name such as mydb is looked up as
	 * java:comp/env/jdbc/mydb.
	 */
	private static String jndiPrefix = "java:comp/env/jdbc/";
	
	/**
	 * Returns true only for Y, T or true in any letter case; null and every other text, including
	 * yes or 1, give false.
	 */
	public static boolean str2Bool(String arg) 
	{
		if (arg != null)
		{
			if (arg.equalsIgnoreCase("Y") 
					|| arg.equalsIgnoreCase("T") 
					|| arg.equalsIgnoreCase("true"))
				return true;
		}
		return false;
	}
	
	/**
	 * The current JDBC connection, or null when none is open.
	 */
	private java.sql.Connection conn;
	
	/**
	 * When true, each statement method closes conn after it runs; open() sets it false and close()
	 * sets it back, so per-call connections are the default.
	 */
	private boolean autoClosed = true;
	
	/**
	 * A non-empty jndiName selects the data-source path in connect(); otherwise driver, url,
	 * username and password are used.
	 */
	private String jndiName;
	private String driver, url, username, password;
	private byte dbType;
	
	/**
	 * Data-source constructor: the database kind cannot be read from a driver name here, so the
	 * caller supplies it as one of the DB_IS_ codes.
	 */
	public DBConnection(String jndiName, byte type)
	{
		this.jndiName = jndiName;
		dbType = type;
	}
	
	/**
	 * Reads driver settings from DBConfigFile and marks the database as MySQL whatever driver the
	 * settings name; jndiName stays null, so connect() takes the DriverManager path.
	 */
	public DBConnection()
	{
		DBConfigFile config = new DBConfigFile();
		this.driver = config.driver;
		this.url = config.url;
		this.username = config.username;
		this.password = config.password;
		this.dbType = DB_IS_MYSQL;
	}
	
	public DBConnection(String driver, String url, String user, String pass)
	{	
		this.driver = driver;
		this.url = url;
		this.username = user;
		this.password = pass;
		
		{//判断数据库类别
			// The driver class name is searched case-sensitively in the order mysql, oracle,
			// sqlserver, and anything unmatched counts as MySQL; a name containing sqlserver but
			// neither of the others yields DB_IS_SQLSERVER. A null driver throws
			// NullPointerException here.
			if (driver.lastIndexOf("mysql") >= 0)
				dbType = DB_IS_MYSQL;
			else if (driver.lastIndexOf("oracle") >= 0)
				dbType = DB_IS_ORACLE;
			else if (driver.lastIndexOf("sqlserver") >= 0)
				dbType = DB_IS_SQLSERVER;
			else
				dbType = DB_IS_MYSQL;
		}
	}	
	
	public boolean isMySQL()
	{
		if (dbType == DB_IS_MYSQL)
			return true;
		return false;
	}
	
	public boolean isOracle()
	{
		if (dbType == DB_IS_ORACLE)
			return true;
		return false;
	}
	
	public boolean isSQLServer()
	{
		if (dbType == DB_IS_SQLSERVER)
			return true;
		return false;
	}
	
	/**
	 * Turns off auto-commit only if a connection already exists, so call open() first; otherwise
	 * this does nothing, and with autoClosed still true the connection would be closed after the
	 * next statement anyway.
	 */
	public void beginTransaction() throws Exception
	{
		if (conn == null)
			return;
		conn.setAutoCommit(false);
	}
	
	/**
	 * Commits and then restores auto-commit so later statements on the same connection run on
	 * their own again; with no connection it silently does nothing.
	 */
	public void commit() throws Exception
	{
		if (conn == null)
			return;
		
		conn.commit();
		conn.setAutoCommit(true);
	}
	
	/**
	 * Undoes the work since beginTransaction and restores auto-commit; does nothing without a
	 * connection.
	 */
	public void rollback() throws Exception
	{
		if (conn == null)
			return;
		
		conn.rollback();
		conn.setAutoCommit(true);
	}
	
	@Override
	public boolean isClosed() throws Exception
	{
		// 未打开或已关闭时没有连接, 报告为已关闭
		return conn == null || conn.isClosed();
	}
	
	@Override
	public int open() throws Exception
	{
		// Clearing autoClosed before connecting keeps the new connection alive across statement
		// calls until close(); connect() closes and replaces any connection already held.
		autoClosed = false;
		return connect();
	}
	
	@Override
	public int close()
	{
		// Close failures are logged, not thrown, and the flag is reset so later calls return to
		// per-call connections.
		if (conn != null)
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			conn = null;
		}
		autoClosed = true;
		return 0;
	}
	
	/**
	 * Setting false without open() makes the next statement's lazily created connection stay open
	 * until close().
	 */
	public void setAutoClosed(boolean isAutoClosed)
	{
		this.autoClosed = isAutoClosed;
	}
	
	public boolean isAutoClosed()
	{
		return autoClosed;
	}
	
	/**
	 * Runs a query and hands the result set to dbproc, which must finish with it before returning,
	 * because the finally block closes the result set, the statement and, under autoClosed, the
	 * connection. A null sql returns at once without connecting.
	 */
	public void query(String sql, DBProcess dbproc) throws Exception
	{
		if (sql == null)
			return ;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int times=1;//尝试连接次数
		while (true)
		{
			try
			{
				if (conn == null)
					connect();
				stmt = conn.prepareStatement(sql);
				rs = stmt.executeQuery();
				if (dbproc!=null)
					dbproc.process(rs);
				return;
			}
			catch (SQLException e)
			{
				String sqlState = e.getSQLState();
				System.out.println("sqlState="+sqlState);
				// Only the connection-missing (08003) and link-failure (08S01) states are retried;
				// any other SQLException is rethrown on the first failure.
				if (sqlState != null && (sqlState.equals("08003") || sqlState.equals("08S01")))
				{ //Connection does not exist
					// times is 1 for the first attempt; this check lets attempts 2 and 3 go ahead,
					// and the next increment reaches 4 and rethrows, so three attempts in all.
					if (++times <= 3)//尝试重新连接执行语句3次
					{
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						if (rs != null)
						{
							try
							{
								rs.close();
							}
							catch (Exception e2)
							{}
							rs = null;
						}
						if (stmt != null)
						{
							try
							{
								stmt.close();
							}
							catch(Exception e2)
							{}
							stmt = null;
						}
						// With autoClosed false the connection is kept, and the retry reuses it
						// because connect() runs only when conn is null.
						if (conn != null)
						{
							if (autoClosed)
							{
								try
								{
									conn.close();
								}
								catch (Exception e2)
								{}
								conn = null;
							}
						}
					}
					else
					{
						System.out.println("尝试连接3次失败...放弃");
						throw e;
					}
				}
				else
					throw e;
			}
			catch (Exception e)
			{
				// Other exceptions, including any thrown by dbproc, propagate unchanged after the
				// finally cleanup.
				throw e;
			}
			finally
			{
				// The finally block also runs before each retry, so every loop pass starts without
				// an open statement and, under autoClosed, without a connection.
				if (rs != null)
				{
					try
					{
						rs.close();
					}
					catch (Exception e)
					{}
					rs = null;
				}
				if (stmt != null)
				{
					try
					{
						stmt.close();
					}
					catch(Exception e)
					{}
					stmt = null;
				}
				if (conn != null)
				{
					if (autoClosed)
					{
						try
						{
							conn.close();
						}
						catch (Exception e)
						{}
						conn = null;
					}
				}
			}
		}
	}
		
	/**
	 * Same flow as the plain query, with paramList bound to the placeholders before execution; a
	 * null paramList binds nothing.
	 */
	public void query(String sql, DBParameter[] paramList, DBProcess dbproc) throws Exception
	{
		if (sql == null)
			return ;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int times=1;//尝试连接次数
		while (true)
		{
			try
			{
				if (conn == null)
					connect();
				stmt = conn.prepareStatement(sql);
				bindParameters(stmt, paramList);
				rs = stmt.executeQuery();
				if (dbproc != null)
					dbproc.process(rs);
				return;
			}
			catch (SQLException e)
			{
				String sqlState = e.getSQLState();
				System.out.println("sqlState="+sqlState);
				if (sqlState != null && (sqlState.equals("08003") || sqlState.equals("08S01")))
				{ //Connection does not exist
					if (++times <= 3)//尝试重新连接执行语句3次
					{
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						if (rs != null)
						{
							try
							{
								rs.close();
							}
							catch (Exception e2)
							{}
							rs = null;
						}
						if (stmt != null)
						{
							try
							{
								stmt.close();
							}
							catch(Exception e2)
							{}
							stmt = null;
						}
						if (conn != null)
						{
							if (autoClosed)
							{
								try
								{
									conn.close();
								}
								catch (Exception e2)
								{}
								conn = null;
							}
						}
					}
					else
					{
						System.out.println("尝试连接3次失败...放弃");
						throw e;
					}
				}
				else
					throw e;
			}
			catch (Exception e)
			{
				throw e;
			}
			finally
			{
				if (rs != null)
				{
					try
					{
						rs.close();
					}
					catch (Exception e)
					{}
					rs = null;
				}
				if (stmt != null)
				{
					try
					{
						stmt.close();
					}
					catch (Exception e)
					{}
					stmt = null;
				}
				if (conn != null)
				{
					if (autoClosed)
					{
						try
						{
							conn.close();
						}
						catch (Exception e)
						{}
						conn = null;
					}
				}
			}
		}
	}
	
	/**
	 * Executes one statement and returns its update count, with the same retry and cleanup rules
	 * as query; a null sql returns 0 without connecting.
	 */
	public int update(String sql) throws Exception
	{
		if (sql == null)
			return 0;
		PreparedStatement stmt = null;
		int times = 1;//尝试连接次数
		while (true)
		{
			try
			{
				if (conn == null)
					connect();
				stmt = conn.prepareStatement(sql);
				return stmt.executeUpdate();
			}
			catch (SQLException e)
			{
				String sqlState = e.getSQLState();
				System.out.println("sqlState="+sqlState);
				if (sqlState != null && (sqlState.equals("08003") || sqlState.equals("08S01")))
				{ //Connection does not exist
					if (++times <= 3)//尝试重新连接执行语句3次
					{
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						if (stmt != null)
						{
							try
							{
								stmt.close();
							}
							catch(Exception e2)
							{}
							stmt = null;
						}
						if (conn != null)
						{
							if (autoClosed)
							{
								try
								{
									conn.close();
								}
								catch (Exception e2)
								{}
								conn = null;
							}
						}
					}
					else
					{
						System.out.println("尝试连接3次失败...放弃");
						throw e;
					}
				}
				else
					throw e;
			}
			finally
			{
				if (stmt != null)
				{
					try
					{
						stmt.close();
					}
					catch(Exception e)
					{}
					stmt = null;
				}
				if (conn != null)
				{
					if (autoClosed)
					{
						try
						{
							conn.close();
						}
						catch (Exception e)
						{}
						conn = null;
					}
				}
			}
		}
	}
	
	public int update(String sql, DBParameter[] paramList) throws Exception
	{
		if (sql == null)
			return 0;
		PreparedStatement stmt = null;
		int times = 1;//尝试连接次数
		while (true)
		{
			try
			{
				if (conn == null)
					connect();
				// The statement is prepared anew on each pass, so parameters are bound again on
				// every retry.
				stmt = conn.prepareStatement(sql);
				bindParameters(stmt, paramList);
				return stmt.executeUpdate();
			}
			catch (SQLException e)
			{
				String sqlState = e.getSQLState();
				System.out.println("sqlState="+sqlState);
				if (sqlState != null && (sqlState.equals("08003") || sqlState.equals("08S01")))
				{ //Connection does not exist
					if (++times <= 3)//尝试重新连接执行语句3次
					{
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						if (stmt != null)
						{
							try
							{
								stmt.close();
							}
							catch(Exception e2)
							{}
							stmt = null;
						}
						if (conn != null)
						{
							if (autoClosed)
							{
								try
								{
									conn.close();
								}
								catch (Exception e2)
								{}
								conn = null;
							}
						}
					}
					else
					{
						System.out.println("尝试连接3次失败...放弃");
						throw e;
					}
				}
				else
					throw e;
			}
			finally
			{
				if (stmt != null)
				{
					try
					{
						stmt.close();
					}
					catch(Exception e)
					{}
					stmt = null;
				}
				if (conn != null)
				{
					if (autoClosed)
					{
						try
						{
							conn.close();
						}
						catch (Exception e)
						{}
						conn = null;
					}
				}
			}
		}
	}
	
	/**
	 * Runs the statements in one transaction and returns the sum of their update counts, skipping
	 * null entries; a null or empty array returns 0 without connecting.
	 */
	public int update(String[] sqls) throws Exception
	{
		if (sqls == null || sqls.length == 0)
			return 0;
		// open() clears autoClosed, so the nested update(sql) calls leave the shared connection
		// open for the final commit.
		if (conn == null)
			open();
		int result = 0;
		conn.setAutoCommit(false);
		try
		{
			for (int i= 0; i < sqls.length; i++)
			{
				String sql;
				if ((sql = sqls[i]) == null)
					continue;
				result += update(sql);
			}
			conn.commit();
			return result;
		}
		catch (Exception e)
		{
			// On any failure the whole batch is rolled back, a rollback error is ignored, and the
			// original exception is rethrown.
			try
			{
				conn.rollback();
			}
			catch (Exception e2)
			{}
			throw e;
		}
		finally
		{
			// The connection is always closed through close() here, even if it was opened before
			// this call, so later calls get per-call connections again.
			conn.setAutoCommit(true);
			close();
		}
	}
	
	/**
	 * Pairs sqls[i] with paramList[i]; a null entry binds nothing for that statement, and a
	 * paramList shorter than sqls throws ArrayIndexOutOfBoundsException inside the transaction,
	 * which is then rolled back. A null paramList falls back to update(String[]).
	 */
	public int update(String[] sqls, DBParameter[][] paramList) throws Exception
	{
		if (sqls == null || sqls.length == 0)
			return 0;
		int i, result = 0;
		if (paramList == null)
		{
			result += update(sqls);
		}
		else
		{
			if (conn == null)
				open();
			
			conn.setAutoCommit(false);
			try
			{
				for (i= 0; i < sqls.length; i++)
				{
					String sql;
					if ((sql = sqls[i]) == null)
						continue;
					result += update(sql, paramList[i]);
				}
				conn.commit();
			}
			catch (Exception e)
			{
				try
				{
					conn.rollback();
				}
				catch (Exception e2)
				{}
				throw e;
			}
			finally
			{
				// As in update(String[]), auto-commit is restored and the connection closed
				// whether or not it existed before the call.
				conn.setAutoCommit(true);
				close();
			}
		}
	
		return result;
	}
	
	/**
	 * Executes a callable statement without parameters and returns getUpdateCount(), which JDBC
	 * gives as -1 when the call produced a result set or no count.
	 */
	public int callForUpdate(String sql) throws Exception
	{
		if (sql == null)
			return 0;
		
		CallableStatement cstmt = null;
		int times = 1;//尝试连接次数
		while (true)
		{
			try
			{
				if (conn == null)
					connect();
				cstmt = conn.prepareCall(sql);
				cstmt.execute();
				return cstmt.getUpdateCount();
			}
			catch (SQLException e)
			{
				String sqlState = e.getSQLState();
				System.out.println("sqlState="+sqlState);
				if (sqlState != null && (sqlState.equals("08003") || sqlState.equals("08S01")))
				{ //Connection does not exist
					if (++times <= 3)//尝试重新连接执行语句3次
					{
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						if (cstmt != null)
						{
							try
							{
								cstmt.close();
							}
							catch(Exception e2)
							{}
							cstmt = null;
						}
						if (conn != null)
						{
							if (autoClosed)
							{
								try
								{
									conn.close();
								}
								catch (Exception e2)
								{}
								conn = null;
							}
						}
					}
					else
					{
						System.out.println("尝试连接3次失败...放弃");
						throw e;
					}
				}
				else
					throw e;
			}
			finally
			{
				if (cstmt != null)
				{
					try
					{
						cstmt.close();
					}
					catch(Exception e)
					{}
					cstmt = null;
				}
				if (conn != null)
				{
					if (autoClosed)
					{
						try
						{
							conn.close();
						}
						catch (Exception e)
						{}
						conn = null;
					}
				}
			}
		}
	}
	
	/**
	 * Binds in and out parameters, executes, and passes out values to dbCallProc before the
	 * statement is closed, so they must be used inside the callback; returns the call's update
	 * count.
	 */
	public int callForUpdate(String sql, DBCallParameter[] paramList, DBCallProcess dbCallProc) throws Exception
	{
		if (sql == null)
			return 0;
		
		CallableStatement cstmt = null;
		int times=1;//尝试连接次数
		while (true)
		{
			try
			{
				if (conn == null)
					connect();
				cstmt = conn.prepareCall(sql);
				bindCallParameters(cstmt, paramList);
				cstmt.execute();
				// Out values must be read after execute() and before the finally block closes
				// cstmt.
				fetchOutParameters(cstmt, paramList, dbCallProc);
				return cstmt.getUpdateCount();
			}
			catch (SQLException e)
			{
				String sqlState = e.getSQLState();
				System.out.println("sqlState="+sqlState);
				if (sqlState != null && (sqlState.equals("08003") || sqlState.equals("08S01")))
				{ //Connection does not exist
					if (++times <= 3)//尝试重新连接执行语句3次
					{
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						if (cstmt != null)
						{
							try
							{
								cstmt.close();
							}
							catch(Exception e2)
							{}
							cstmt = null;
						}
						if (conn != null)
						{
							if (autoClosed)
							{
								try
								{
									conn.close();
								}
								catch (Exception e2)
								{}
								conn = null;
							}
						}
					}
					else
					{
						System.out.println("尝试连接3次失败...放弃");
						throw e;
					}
				}
				else
					throw e;
			}
			finally
			{
				if (cstmt != null)
				{
					try
					{
						cstmt.close();
					}
					catch(Exception e)
					{}
					cstmt = null;
				}
				if (conn != null)
				{
					if (autoClosed)
					{
						try
						{
							conn.close();
						}
						catch (Exception e)
						{}
						conn = null;
					}
				}
			}
		}
	}
	
	/**
	 * Runs a callable statement that returns rows and passes them to dbProc, returning 0 on
	 * success. The result set is not closed separately; closing cstmt in finally closes it, as
	 * JDBC specifies for a statement's current result set.
	 */
	public int callForQuery(String sql, DBProcess dbProc) throws Exception
	{
		if (sql == null)
			return 0;
		
		CallableStatement cstmt = null;
		int times = 1;//尝试连接次数
		while (true)
		{
			try
			{
				if (conn == null)
					connect();
				cstmt = conn.prepareCall(sql);
				ResultSet rs = cstmt.executeQuery();
				if (dbProc != null)
					dbProc.process(rs);
				return 0;
			}
			catch (SQLException e)
			{
				String sqlState = e.getSQLState();
				System.out.println("sqlState="+sqlState);
				if (sqlState != null && (sqlState.equals("08003") || sqlState.equals("08S01")))
				{ //Connection does not exist
					if (++times <= 3)//尝试重新连接执行语句3次
					{
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						if (cstmt != null)
						{
							try
							{
								cstmt.close();
							}
							catch(Exception e2)
							{}
							cstmt = null;
						}
						if (conn != null)
						{
							if (autoClosed)
							{
								try
								{
									conn.close();
								}
								catch (Exception e2)
								{}
								conn = null;
							}
						}
					}
					else
					{
						System.out.println("尝试连接3次失败...放弃");
						throw e;
					}
				}
				else
					throw e;
			}
			finally
			{
				if (cstmt != null)
				{
					try
					{
						cstmt.close();
					}
					catch(Exception e)
					{}
					cstmt = null;
				}
				if (conn != null)
				{
					if (autoClosed)
					{
						try
						{
							conn.close();
						}
						catch (Exception e)
						{}
						conn = null;
					}
				}
			}
		}
	}
	
	/**
	 * Binds plain in parameters through bindParameters, which accepts the CallableStatement
	 * because it is a PreparedStatement; no out parameters are registered here.
	 */
	public int callForQuery(String sql, DBParameter[] paramList, DBProcess dbProc) throws Exception
	{
		if (sql == null)
			return 0;
		
		CallableStatement cstmt = null;
		int times=1;//尝试连接次数
		while (true)
		{
			try
			{
				if (conn == null)
					connect();
				cstmt = conn.prepareCall(sql);
				bindParameters(cstmt, paramList);
				ResultSet rs = cstmt.executeQuery();
				if (dbProc != null)
					dbProc.process(rs);
				return 0;
			}
			catch (SQLException e)
			{
				String sqlState = e.getSQLState();
				System.out.println("sqlState="+sqlState);
				if (sqlState != null && (sqlState.equals("08003") || sqlState.equals("08S01")))
				{ //Connection does not exist
					if (++times <= 3)//尝试重新连接执行语句3次
					{
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						if (cstmt != null)
						{
							try
							{
								cstmt.close();
							}
							catch(Exception e2)
							{}
							cstmt = null;
						}
						if (conn != null)
						{
							if (autoClosed)
							{
								try
								{
									conn.close();
								}
								catch (Exception e2)
								{}
								conn = null;
							}
						}
					}
					else
					{
						System.out.println("尝试连接3次失败...放弃");
						throw e;
					}
				}
				else
					throw e;
			}
			finally
			{
				if (cstmt != null)
				{
					try
					{
						cstmt.close();
					}
					catch(Exception e)
					{}
					cstmt = null;
				}
				if (conn != null)
				{
					if (autoClosed)
					{
						try
						{
							conn.close();
						}
						catch (Exception e)
						{}
						conn = null;
					}
				}
			}
		}
	}
	
	/**
	 * Each paging variant hands this connection to its result object: pagingQuery builds a
	 * PagingQueryResult and pagingQuery4ReadOnly a CachedPagingResult, passing the page size when
	 * one is given.
	 */
	public PagingResult pagingQuery(String sql) throws Exception
	{
		return new PagingQueryResult(sql, this);
	}	
	
	public PagingResult pagingQuery(String sql, int pageSize) throws Exception
	{
		return new PagingQueryResult(sql, pageSize, this);
	}
	
	public PagingResult pagingQuery4ReadOnly(String sql) throws Exception
	{
		return new CachedPagingResult(sql, this);
	}	
	
	public PagingResult pagingQuery4ReadOnly(String sql, int pageSize) throws Exception
	{
		return new CachedPagingResult(sql, pageSize, this);
	}
	
	/**
	 * Copies every row into a list of column-label-to-value maps in row order. beforeFirst()
	 * rewinds the cursor, so rows already read are included again, but it needs a scrollable
	 * result set; on a forward-only one JDBC throws SQLException. A null rs gives null and no rows
	 * give an empty list.
	 */
	public static List<Map<String, Object>> getDbResult(ResultSet rs) throws Exception
	{						
		if (rs == null)
			return null;
		
		List<Map<String, Object>> rsList = new ArrayList<Map<String, Object>>();
		rs.beforeFirst();
		while (rs.next())
		{
			Map<String, Object> map = new HashMap<String, Object>();
			rsList.add(map);
			
			ResultSetMetaData rsMeta = rs.getMetaData();
			int colCount = rsMeta.getColumnCount();
			for (int i = 1; i < colCount + 1; i++)
			{
				String labelName = rsMeta.getColumnLabel(i);
				Object labelValue = rs.getObject(i);
				// Columns sharing a label share one key, so the later column's value replaces the
				// earlier one.
				map.put(labelName, labelValue);
			}		
		}
		
		return rsList;
	}
	
	/**
	 * Closes any current connection, ignoring errors, and replaces it. With a JNDI name the
	 * DataSource under jndiPrefix is used; otherwise the driver class is loaded and DriverManager
	 * connects with the stored URL and credentials. Always returns 0, and lookup or connect
	 * failures propagate.
	 */
	private int connect() throws Exception
	{
		if (conn!=null)
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
				
			}
		}
		if (jndiName == null || jndiName.isEmpty())
		{
			// Loading the class lets the driver register itself with DriverManager before
			// getConnection.
			Class.forName(driver);
			conn = DriverManager.getConnection(url, username, password);
		}
		else
		{
			InitialContext context = new InitialContext();
			DataSource ds = (DataSource)context.lookup(jndiPrefix+jndiName);
			conn = ds.getConnection();
		}
		
		return 0;
	}

	private static void bindParameters(PreparedStatement stmt, DBParameter[] paramList) throws Exception
	{
		if (stmt == null || paramList == null)
			return ;
		
		// index advances only when a value is bound, so null entries and unknown TYPE codes use no
		// placeholder; for example int 5, null, string a sets placeholder 1 to 5 and placeholder 2
		// to a.
		int index = 1;
		for (int i = 0; i < paramList.length; i++)
		{ 
			DBParameter dbparam;
			if ((dbparam = paramList[i]) == null)
				continue;
			// PARAM must be the boxed class matching TYPE, or the cast throws ClassCastException;
			// a null PARAM for a numeric type throws NullPointerException on unboxing.
			switch (dbparam.TYPE)
			{
			case DBParameter.DB_TYPE_INT: // int
				stmt.setInt(index++, (Integer)dbparam.PARAM);
				break;
			case DBParameter.DB_TYPE_LONG: // long
				stmt.setLong(index++, (Long)dbparam.PARAM);
				break;
			case DBParameter.DB_TYPE_STRING: // string
				stmt.setString(index++, (String)dbparam.PARAM);
				break;
			case DBParameter.DB_TYPE_DATETIME: // timestamp
				stmt.setTimestamp(index++, (Timestamp)dbparam.PARAM);
				break;
			case DBParameter.DB_TYPE_DATE: // date
				stmt.setDate(index++, (Date)dbparam.PARAM);
				break;
			case DBParameter.DB_TYPE_FLOAT: // float
				stmt.setFloat(index++, (Float)dbparam.PARAM);
				break;
			case DBParameter.DB_TYPE_DOUBLE: // double
				stmt.setDouble(index++, (Double)dbparam.PARAM);
				break;
			}
		}
	}
	
	// DIRECTION: 0 = in parameter, 1 = out parameter
	private static void bindCallParameters(CallableStatement stmt, DBCallParameter[] paramList) throws Exception
	{
		// Like bindParameters, but IN entries set a value and OUT entries register the SQL type to
		// read back; an entry whose DIRECTION is neither, or whose TYPE has no case, takes no
		// placeholder. The cases use DBParameter's type codes, so DBCallParameter shares them.
		if (stmt == null || paramList == null)
			return ;
		
		int index = 1;
		for (int i = 0; i < paramList.length; i++)
		{ 
			DBCallParameter dbparam;
			if ((dbparam = paramList[i]) == null)
				continue;
			switch (dbparam.TYPE)
			{
			case DBParameter.DB_TYPE_INT:
				if (dbparam.DIRECTION == DBCallParameter.IN)
					stmt.setInt(index++, (Integer)dbparam.PARAM);
				else if (dbparam.DIRECTION == DBCallParameter.OUT)
					stmt.registerOutParameter(index++, java.sql.Types.INTEGER);
				break;
			case DBParameter.DB_TYPE_LONG:
				if (dbparam.DIRECTION == DBCallParameter.IN)
					stmt.setLong(index++, (Long)dbparam.PARAM);
				else if (dbparam.DIRECTION == DBCallParameter.OUT)
					stmt.registerOutParameter(index++, java.sql.Types.BIGINT);
				break;
			case DBParameter.DB_TYPE_STRING:
				if (dbparam.DIRECTION == DBCallParameter.IN)
					stmt.setString(index++, (String)dbparam.PARAM);
				else if (dbparam.DIRECTION == DBCallParameter.OUT)
					stmt.registerOutParameter(index++, java.sql.Types.VARCHAR);
				break;
			case DBParameter.DB_TYPE_DATETIME:
				if (dbparam.DIRECTION == DBCallParameter.IN)
					stmt.setTimestamp(index++, (Timestamp)dbparam.PARAM);
				else if (dbparam.DIRECTION == DBCallParameter.OUT)
					stmt.registerOutParameter(index++, java.sql.Types.TIMESTAMP);
				break;
			case DBParameter.DB_TYPE_DATE:
				if (dbparam.DIRECTION == DBCallParameter.IN)
					stmt.setDate(index++, (Date)dbparam.PARAM);
				else if (dbparam.DIRECTION == DBCallParameter.OUT)
					stmt.registerOutParameter(index++, java.sql.Types.DATE);
				break;
			case DBParameter.DB_TYPE_FLOAT:
				if (dbparam.DIRECTION == DBCallParameter.IN)
					stmt.setFloat(index++, (Float)dbparam.PARAM);
				else if (dbparam.DIRECTION == DBCallParameter.OUT)
					stmt.registerOutParameter(index++, java.sql.Types.FLOAT);
				break;
			case DBParameter.DB_TYPE_DOUBLE:
				if (dbparam.DIRECTION == DBCallParameter.IN)
					stmt.setDouble(index++, (Double)dbparam.PARAM);
				else if (dbparam.DIRECTION == DBCallParameter.OUT)
					stmt.registerOutParameter(index++, java.sql.Types.DOUBLE);
				break;
			}
		}
	}
	
	private static void fetchOutParameters(CallableStatement cstmt, DBCallParameter[] paramList, DBCallProcess dbCallProc) throws Exception
	{
		// Nothing is read unless there is a callback to receive it.
		if (cstmt == null || paramList == null || dbCallProc == null)
			return ;
		
		int i, index = 0;
		// Each out value is read at its placeholder and passed to the callback with that number.
		// Placeholders are counted as bindCallParameters counts them, only over the entries it
		// bound or registered.
		for (i = 0; i < paramList.length; i++)
		{ 
			DBCallParameter parameter;
			if ((parameter = paramList[i]) == null)
				continue;
			// This range and direction test is how the loop mirrors the placeholder count of
			// bindCallParameters; a type case added there must also fall within this range. For IN
			// int then OUT string, index is 1 for the skipped first entry and 2 for the second, so
			// getString(2) is read and passed as process(2, value).
			if (parameter.TYPE >= 1 && parameter.TYPE <= 7
					&& (parameter.DIRECTION == DBCallParameter.IN || parameter.DIRECTION == DBCallParameter.OUT))
				index++;
			switch (parameter.TYPE)
			{
			case DBParameter.DB_TYPE_INT:
				if (parameter.DIRECTION == DBCallParameter.OUT)
				{
					// The primitive getters return 0 for SQL NULL, so a null numeric out value
					// reaches the callback as 0 rather than null.
					Integer retValue = cstmt.getInt(index);
					dbCallProc.process(index, retValue);
				}
				break;
			case DBParameter.DB_TYPE_LONG:
				if (parameter.DIRECTION == DBCallParameter.OUT)
				{
					Long retValue = cstmt.getLong(index);
					dbCallProc.process(index, retValue);
				}
				break;
			case DBParameter.DB_TYPE_STRING:
				if (parameter.DIRECTION == DBCallParameter.OUT)
				{
					String retValue = cstmt.getString(index);
					dbCallProc.process(index, retValue);
				}
				break;
			case DBParameter.DB_TYPE_DATETIME:
				if (parameter.DIRECTION == DBCallParameter.OUT)
				{
					Timestamp retValue = cstmt.getTimestamp(index);
					dbCallProc.process(index, retValue);
				}
				break;
			case DBParameter.DB_TYPE_DATE:
				if (parameter.DIRECTION == DBCallParameter.OUT)
				{
					Date retValue = cstmt.getDate(index);
					dbCallProc.process(index, retValue);
				}
				break;
			case DBParameter.DB_TYPE_FLOAT:
				if (parameter.DIRECTION == DBCallParameter.OUT)
				{
					Float retValue = cstmt.getFloat(index);
					dbCallProc.process(index, retValue);
				}
				break;
			case DBParameter.DB_TYPE_DOUBLE:
				if (parameter.DIRECTION == DBCallParameter.OUT)
				{
					Double retValue = cstmt.getDouble(index);
					dbCallProc.process(index, retValue);
				}
				break;
			}
		}
	}

	/**
	 * Builds a connection from DBConfigFile and runs callForQuery with an empty parameter array
	 * and a processor that ignores the rows. The DBCallParameter array selects the DBParameter[]
	 * overload, which compiles only because DBCallParameter is a DBParameter and Java arrays are
	 * covariant.
	 */
	public static void main(String[] args) throws Exception
	{	
		{
			DBConnection myDBC = new DBConnection();
			myDBC.callForQuery("sss", new DBCallParameter[0], new DBProcess()
			{
				@Override
				public final void process(ResultSet rs)
				{
				} 
			});
		}
	}
}
