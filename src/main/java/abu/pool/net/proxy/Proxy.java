/*
 * Runs an operating-system command in a given working directory and returns its standard output
 * and standard error as text. Both streams are decoded with the given charset, or gbk when none is
 * given, and read line by line.
 */
package abu.pool.net.proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.FutureTask;

/**
 * 代理，利用其他软件工具，模拟使用其他功能
 *
 */
public class Proxy {
	
	/**
	 * 执行一条系统命令。默认编码gbk
	 * @param cmd 需要执行的指令
	 * @param workPath 执行目录
	 * @return 返回结果[0]表示执行结果，[1]表示执行错误信息
	 * @throws Exception
	 */
	public static String[] execCommand(String cmd,String workPath) throws Exception {
		return execCommand(cmd, workPath, "gbk");
	}
	
	/**
	 * 执行一条系统命令
	 * @param cmd 需要执行的指令
	 * @param workPath 执行目录
	 * @param encoding 编码
	 * @return 返回结果[0]表示执行结果，[1]表示执行错误信息
	 * @throws Exception
	 */
	public static String[] execCommand(String cmd,String workPath,String encoding) throws Exception {
		String[] response = new String[2];
		// Runtime.exec splits the command string on whitespace, and a null environment makes the
		// child inherit this process's environment.
		Process process = Runtime.getRuntime().exec(cmd, null, new File(workPath));
        InputStream in = process.getInputStream();
        InputStream err = process.getErrorStream();

        //错误输出另起线程读取，以免其管道写满后进程与调用者互相等待
        FutureTask<String> errRead = new FutureTask<String>(() -> readStream(err, encoding));
        // Standard error is drained on a separate thread while this thread reads standard output
        // to its end.
        new Thread(errRead).start();
        response[0] = readStream(in, encoding);
        // Blocks until the error reader finishes, so both array slots are filled before returning.
        response[1] = errRead.get();
        
        return response;
    }
	
    private static String readStream(InputStream in,String encoding) throws Exception {
        StringBuilder out = new StringBuilder();
        InputStreamReader streamReader = new InputStreamReader(in, encoding);
        BufferedReader reader = new BufferedReader(streamReader);
        String line;
        while ((line = reader.readLine()) != null) {
            // Line endings become a single newline, and one is also added after the last line.
            out.append(line).append("\n");
        }
        
        streamReader.close();
        reader.close();
        return out.toString();
    }

    public static void main(String[] args) throws Exception {
        String[] s = execCommand("cmd /C dir", "D:\\");
    	System.out.println(s[0]);
    }
}
