/*
 * An IOException that can carry the IP address last connected to, appended to its message; the
 * address reads as null unless setConnectedIp was called.
 */
package okhttp3.internal.http;

import java.io.IOException;

public class ExIOException extends IOException {
    private String connectedIp;
    public ExIOException(){
        super();
    }
    public void setConnectedIp(String ip){
        connectedIp = ip;
    }

    public void reportProgress(long readBytes,long len){

    }
    @Override
    public String getMessage() {
        // With neither a message nor an IP set, this yields "null last connected Ip:null".
        return  String.format("%s last connected Ip:%s", super.getMessage(), connectedIp);
    }

    public ExIOException(Throwable cause){
        super(cause);
    }
}
