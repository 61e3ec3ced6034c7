/*
 * Asynchronous client that queues outgoing calls and reads replies on its own threads. open
 * connects through the parent class and then starts a send thread and a receive thread unless they
 * are already alive; push appends a call under the pendingCalls lock and wakes the sender, which
 * wraps each queued call with wrapper and writes it, while the receiver repeatedly reads frames
 * and runs them through the parser stages. The volatile running flag, set by open and cleared by
 * close, stops both loops; wrapper and parser must be assigned before open since both threads use
 * them directly.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;

import java.net.SocketException;
import java.util.ArrayList;

//异步发送队列
public class TCPClientQueue extends TCPClientConnection {

    public TCPClientQueue(String host, int port) throws Exception {
        super(host, port);
    }
    
    public TCPClientQueue(String host, int port, int timeout) throws Exception {
        super(host, port, timeout);
    }
    
    public int open() throws Exception{
        super.open();
        running = true;
        if (null == sendThread || !sendThread.isAlive()) {
            sendThread = new Thread(new SendLoop(this), "SendThread");
            sendThread.start();
        }
        if (null == recvThread || !recvThread.isAlive()) {
            recvThread = new Thread(new RecvLoop(this), "RecvThread");
            recvThread.start();
        }
        return 0;
    }

    /**
     * Holds the arguments of one push call until the send thread hands them to the wrapper.
     */
    final class QueuedCall {
        private TCPClientQueue queue;
        private Object[] params;
        
        public QueuedCall(Object... params){
            this.params = params;
        }
    }
    /**
     * Guarded by its own monitor: push adds under it, the send thread drains it under it, and it
     * also serves as the object for wait and notifyAll.
     */
    private ArrayList<QueuedCall> pendingCalls = new ArrayList<QueuedCall>();
    private Thread sendThread;
    private Thread recvThread;
    
    protected TCPWrapper wrapper;
    protected TCPParser parser;
    
    /**
     * Wakes the send thread if it waits on an empty queue; a call pushed while a batch is being
     * sent blocks on the lock and is sent in the next pass.
     */
    public void push(Object... params){
        synchronized (pendingCalls){
            pendingCalls.add(new QueuedCall(params));
            pendingCalls.notifyAll();
        }
    }
    
    public int close() throws Exception{
        // running is cleared before the wake-up so the send thread, rechecking its wait condition,
        // leaves the loop instead of waiting again; the receive thread sees the flag only after
        // its current read returns or fails.
        running = false;
        super.close();
        synchronized (pendingCalls){
            pendingCalls.notifyAll();   //唤醒等待中的发送线程，使其结束
        }
        return 0;
    }
    
    final class SendLoop implements Runnable {
        /**
         * queue and connection refer to the same object when built from open, since open passes
         * this.
         */
        private TCPClientQueue queue;
        private TCPClientQueue connection;
        
        public SendLoop(TCPClientQueue connection) {
            this.queue = TCPClientQueue.this;
            this.connection = connection;
        }

        @Override
        public final void run() {
            while (true == this.queue.running) {
                Message sendM = new Message();
                byte[] data;
                synchronized (this.queue.pendingCalls) {
                    while (this.queue.running && this.queue.pendingCalls.isEmpty()){//有可能被唤醒之后，已经被其他线程发送完成；关闭时不再等待
                        try {
                            this.queue.pendingCalls.wait();
                        } catch (InterruptedException e) {
                        } catch (Exception e) {
                            e.printStackTrace();
                            
                        }
                    }
                    // The whole batch is wrapped and written while the lock is held, and one
                    // Message instance, sendM, is reused for every call in the pass.
                    for (QueuedCall o : this.queue.pendingCalls) {
                        try {   //每个调用只发送一次，失败的不再重发，也不影响其余调用
                            data = this.queue.wrapper.wrap(sendM, o.params);
                            connection.write(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Clearing inside the same synchronized block means no call can be added
                    // between the send loop and the clear, so nothing pushed is dropped unsent.
                    this.queue.pendingCalls.clear();
                }

            }
        }
    }
    
    /** 接收线程，循环读取并解析收到的数据。*/
    final class RecvLoop implements Runnable {
        private TCPClientQueue queue;
        private TCPClientQueue connection;
        
        public RecvLoop(TCPClientQueue connection) {
            this.queue = TCPClientQueue.this;
            this.connection = connection;
        }

        @Override
        public final void run() {

            // receivedLen and preData carry over between iterations and are overwritten whenever a
            // prefix or body is read.
            int receivedLen = 0;
            byte[] preData = null, data = null;
            while (true == this.queue.running) {
                Message recvM = new Message();
                int firstData;
                try {
                    // skip returns the first frame byte it consumed, or a negative value when it
                    // holds none; that byte is then placed at index 0 of whichever buffer is read
                    // next.
                    firstData = this.queue.parser.skip(connection);
                    int preDataLen = this.queue.parser.getPreParseLen(recvM);
                    int dataLen;
                    // A frame may start with a fixed-length prefix whose size the parser reports;
                    // e.g. with a prefix length of 4 and the first byte already taken, only 3 more
                    // bytes are read.
                    if (preDataLen > 0) {
                        preData = new byte[preDataLen];
                        if (firstData < 0) {
                            connection.fullRead(preData);
                        } else {
                            preData[0] = (byte)firstData;
                            connection.fullRead(preData, 1, preDataLen - 1);
                        }
                        receivedLen = preDataLen;
                    }
                    
                    
                    int preParse;
                    preParse = this.queue.parser.preParse(preData, receivedLen, recvM);
                    // Only a zero result from preParse goes on to the body; any other value drops
                    // the frame and the loop starts on the next one.
                    if (0 == preParse) {
                        data = new byte[0];
                        dataLen = this.queue.parser.getDataLen(preData, receivedLen, recvM);
                        // A negative body length ends the frame after postParse sees the prefix; a
                        // length of zero leaves data empty and still runs the header and body
                        // stages.
                        if (dataLen < 0) {
                            this.queue.parser.postParse(preData, receivedLen, recvM);
                            continue;
                        }
                        if (dataLen > 0) {
                            data = new byte[dataLen];
                            // The skipped byte goes into the body only when no prefix took it;
                            // e.g. with dataLen 10 and no prefix, data[0] is that byte and 9 more
                            // bytes are read.
                            if (preDataLen <= 0 && firstData >= 0) {
                                data[0] = (byte)firstData;
                                connection.fullRead(data, 1, dataLen - 1);
                            } else {
                                connection.fullRead(data);
                            }
                            receivedLen = dataLen;
                        }
                        
                        
                        int beforeParseHeader;
                        int parseHeader;
                        int afterParseHeader;
                        int beforeParseBody;
                        int parseBody;
                        int afterParseBody;
                        int postParse;
                        // The stages run strictly in this order, each only when the one before
                        // returned zero or more; a negative result stops the chain for this frame
                        // with no further action.
                        beforeParseHeader = this.queue.parser.beforeParseHeader(data, receivedLen, recvM);
                        if (beforeParseHeader < 0) {
                            
                        }
                       
                        else{
                            parseHeader = this.queue.parser.parseHeader(data, receivedLen, recvM);
                            if (parseHeader < 0) {
                                
                            }
                            
                            else{
                                afterParseHeader = this.queue.parser.afterParseHeader(data, receivedLen, recvM);
                                if (afterParseHeader < 0) {
                                    
                                }
                                
                                else{
                                    beforeParseBody = this.queue.parser.beforeParseBody(data, receivedLen, recvM);
                                    if (beforeParseBody < 0) {
                                        
                                    }
                                    
                                    else{
                                        parseBody = this.queue.parser.parseBody(data, receivedLen, recvM);
                                        if (parseBody < 0) {
                                            
                                        }
                                        
                                        else{
                                            afterParseBody = this.queue.parser.afterParseBody(data, receivedLen, recvM);
                                            if (afterParseBody < 0) {
                                                
                                            }
                                            
                                            else{
                                                postParse = this.queue.parser.postParse(data, receivedLen, recvM);
                                                if (postParse < 0) {
                                                    
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        

                        
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }
    /**
     * Volatile so that close on one thread is seen by both worker loops at their next check.
     */
    private volatile boolean running = true;
    
}
