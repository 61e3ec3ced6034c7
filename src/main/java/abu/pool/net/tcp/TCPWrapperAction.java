/*
 * Service action that encodes a Message with a TCPWrapper and writes the bytes to the client
 * connection. params index 1 is the client and index 2 the Message, and the remaining entries are
 * copied into a separate array for the wrapper. It always returns CONTINUE, recording the write's
 * success or failure under the wrapper section of the Message.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;
import abu.pool.service.Action;
import abu.pool.service.MagicAction;

public class TCPWrapperAction implements MagicAction {

    
    public int execute(Action action, Object... params) throws Exception {
        TCPClientConnection client = (TCPClientConnection)params[1];
        Message message = (Message)params[2];
        
        if (null == wrapper){
            System.out.println("TCPWrapperAction : execute : No wrapper is defined!");
            return CONTINUE;
        }
        
        // params must hold at least three entries; with five, the wrapper receives the two at
        // indexes 3 and 4.
        Object[] p = new Object[params.length-3];
        int i = 0;
        for (int j = 3; j<params.length; j++){
            p[i++] = params[j];
        }
        
        byte[] data = null;
        try {
            data = wrapper.wrap(message, p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed or null wrap skips the write and leaves no sendresult in the Message.
        if (null == data){
            return CONTINUE;
        }
        try {
            client.write(data);
            message.set("wrapper", "sendresult", "success");
        } catch (Exception e) {
            message.set("wrapper", "sendresult", "failed");
            e.printStackTrace();
        }
        
        return CONTINUE;
    }
    
    protected TCPWrapper wrapper;
    

}
