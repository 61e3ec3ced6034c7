/*
 * Service action that reads one frame from a client connection and feeds it through a TCPParser in
 * fixed stages. params must hold the client connection at index 1 and the Message at index 2. It
 * returns EXIT when reading or any stage fails, CONTINUE when the frame was handled or has an
 * empty body, and rethrows SocketExceptions so the caller can end the connection.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;
import abu.pool.service.Action;
import abu.pool.service.MagicAction;

import java.net.SocketException;

public class TCPParserAction implements MagicAction {
    
    public int execute(Action action, Object... params) throws Exception {
        TCPClientConnection client = (TCPClientConnection)params[1];
        Message message = (Message)params[2];
        
        if (null == parser){
            System.out.println("TCPParserAction:execute:No parser is defined!");
            return EXIT;
        }
        
        int receivedLen = 0;
        byte[] preData = null, data = null;
        
        
        
        
        // skip returns the first frame byte it consumed, or a negative value; that byte heads the
        // prefix, or the body when there is no prefix.
        int firstData = parser.skip(client);
        int preDataLen = parser.getPreParseLen(message);
        int preParse;
        int dataLen;
        if (preDataLen >0){
            preData = new byte[preDataLen];
            try{
                if (firstData < 0) {
                    client.fullRead(preData);
                } else {
                    preData[0] = (byte)firstData;
                    client.fullRead(preData, 1, preDataLen - 1);
                }
                receivedLen = preDataLen;
                if (receivedLen <= 0) {
                    return EXIT;
                }
            }catch (SocketException e){
                throw e;
            }catch (Exception e){
                e.printStackTrace();
                return EXIT;
            }
        }
        
        
        preParse = parser.preParse(preData, receivedLen, message);
        if (preParse < 0) {
            return EXIT;
        }
        
        dataLen = parser.getDataLen(preData, receivedLen, message);
        // A negative body length still lets postParse see the prefix before exiting; a zero length
        // returns CONTINUE without running the header or body stages.
        if (false == (dataLen >= 0)) {
            parser.postParse(preData, receivedLen, message);
            return EXIT;
        }
        if (0 == dataLen) {
            return CONTINUE;
        }
        
        data = new byte[dataLen];
        try{
            // E.g. with no prefix and dataLen 8, the skipped byte fills data[0] and 7 more bytes
            // are read.
            if (preDataLen <= 0 && firstData >= 0) {
                data[0] = (byte)firstData;
                client.fullRead(data, 1, dataLen - 1);
            } else {
                client.fullRead(data);
            }
            receivedLen = dataLen;
            if (receivedLen <= 0) {
                return EXIT;
            }
        }catch (SocketException e){
            throw e;
        }catch (Exception e){
            e.printStackTrace();
            return EXIT;
        }
        
        
        
        if (receivedLen > dataLen) {
            System.out.println("TCPParserAction:execute:receivedLen is large than dataLen");
            return EXIT;
        }
        

        // The stages run in this order on the body bytes, each able to end the action by returning
        // a negative value, and the Message collects what they parse.
        if (parser.beforeParseHeader(data, receivedLen, message) < 0){
            return EXIT;
        }
        
        if (parser.parseHeader(data, receivedLen, message) < 0){
        	return EXIT;
        }
        
        if (parser.afterParseHeader(data, receivedLen, message) < 0){
            return EXIT;
        }
        
        if (parser.beforeParseBody(data, receivedLen, message) < 0){
            return EXIT;
        }
          
        if (parser.parseBody(data, receivedLen, message) < 0){
            return EXIT;
        }
            
        
        if (parser.afterParseBody(data, receivedLen, message) < 0){
            return EXIT;
        }
        
        if (parser.postParse(data, receivedLen, message) < 0){
            return EXIT;
        }
        
        
        return CONTINUE;
    }
    
    public void setParser(TCPParser parser){
        this.parser = parser;
    }
    public TCPParser getParser(){
        return this.parser;
    }
    
    
    
    
    
    protected TCPParser parser;
}
