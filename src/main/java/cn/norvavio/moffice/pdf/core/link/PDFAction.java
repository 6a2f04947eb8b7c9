/*
 * Holds one PDF link action: either a jump to a PDFDestination in this document or a URI to open.
 * Each factory method sets the type and one payload field, leaving the other null. The getters
 * expect the matching type, and debug builds check this by assertion.
 */
package cn.norvavio.moffice.pdf.core.link;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.moffice.pdf.core.outline.PDFDestination;

public class PDFAction {
    //PDF Action Type
    public static enum Type {
        GoTo (1),               // Destination in this document
        URI  (2);               // URI to open
        
        private int native_int;
        
        Type(int i) {
            native_int = i;
        }
        
        /**
         * Maps a numeric code back to its constant, e.g. 2 gives URI; any code other than 1 or 2
         * gives null.
         */
        public static final Type toType(int i) {
            switch (i) {
            case 1: return PDFAction.Type.GoTo;
            case 2: return PDFAction.Type.URI;
            default: {
                return null; 
            }
            }
        }
        
        /**
         * Inverse of toType; a null type throws NullPointerException.
         */
        public static final int toInt(Type type) {
            return type.native_int; 
        }
    }
    
    private Type mType;
    private PDFDestination mDest;
    
    private String mURI;
    
    public static PDFAction createGoToAction(PDFDestination dest) {
        PDFAction action = new PDFAction();
        action.mType = Type.GoTo;
        action.mDest = dest;
        return action;
    }
    
    public static PDFAction createURIAction(String url) {
        PDFAction action = new PDFAction();
        action.mType = Type.URI;
        action.mURI = url;
        return action;
    }
    
    public Type getType() {
        return mType;
    }
    
    /**
     * Meaningful only for GoTo actions; for a URI action the debug assertion fails, and release
     * builds return mDest as set, which the URI factory leaves null.
     */
    public PDFDestination getDestination() {
        if (Config.DEBUG) {
            Assert.assertEquals(Type.GoTo, mType);
        }
        return mDest;
    }
    
    public String getURI() {
        if (Config.DEBUG) {
            Assert.assertEquals(Type.URI, mType);
        }
        return mURI;
    }
    
    @Override
    public String toString() {
        // Produces "goto " followed by the destination's bracketed text, or "uri " plus the
        // address; a null mType makes the switch throw NullPointerException.
        switch (mType) {
        case GoTo: {
            StringBuilder sb = new StringBuilder()
            .append("goto ")
            .append(mDest.toString());
            return sb.toString();
        }
            
        case URI: {
            StringBuilder sb = new StringBuilder()
            .append("uri ")
            .append(mURI);
            return sb.toString();
        }
            
        default:
            return "Unknown";
        }
    }
}
