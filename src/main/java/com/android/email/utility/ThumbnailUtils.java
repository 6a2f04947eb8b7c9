/*
 * Reads the EXIF orientation value of a JPEG. getOrientation opens the content Uri through the
 * ContentResolver, hands the stream to getOrientationFromStream and closes it. The parser requires
 * the APP1 Exif segment directly after the start-of-image marker, reads that segment whole, takes
 * its byte order, walks the first IFD's 12-byte entries for tag 0x0112 and returns its value. Any
 * unexpected layout, short read or exception yields 0.
 */
package com.android.email.utility;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ThumbnailUtils {
    /**
     * Returns 0 when the Uri cannot be opened or yields no stream.
     */
    public static int getOrientation(Context ctx,Uri uri){
        InputStream ipStream = null;
        try {
            ipStream = ctx.getContentResolver().openInputStream(uri);                   
        } catch (FileNotFoundException e) {
            Log.e("ThumbnailUtils", e.getMessage(),e);
            return 0;
        }
        int ori = 0;
        if(ipStream != null){
            ori = getOrientationFromStream(ipStream);
            try {
                ipStream.close();
            } catch (IOException e) {
                Log.e("ThumbnailUtils", "getOrientFromInputStream " + e.toString());
            }
        }else{
            Log.w("ThumbnailUtils", "getOrientFromInputStream ipStream  null ");
        }  
        return ori;
    }
    
    public static int getOrientationFromStream(InputStream is){
        if (is == null) return 0;
        byte[] array = new byte[6];
        try {
            // The first four bytes must be FF D8 FF E1, start-of-image directly followed by APP1;
            // a file that starts with another segment, such as APP0, gives 0. A short read is also
            // treated as failure.
            if (is.read(array,0,4)!= 4) return 0;
            int i = 0;
            if ((array[i++] & 0xff) != 0xff || (array[i++] & 0xff) != 0xd8 ||
                    (array[i++] & 0xff) != 0xff || (array[i++] & 0xff) != 0xe1)  return 0;
            
            if (2 != is.read(array,0,2)) return 0;       
            // The big-endian segment length counts its own 2 bytes plus the 6-byte "Exif\0\0"
            // header, so subtracting 8 leaves the TIFF data size. Example: bytes 01 2C give 300,
            // leaving 292.
            int segmentLen = ((array[0] & 0xff) << 8) + (array[1] & 0xff);
            if (segmentLen < 8) return 0;
            segmentLen -= 8;
            
            if (6 != is.read(array, 0, 6)) return 0;
            i = 0;
            if (array[i++] != 0x45 /* E */ ||
                    array[i++] != 0x78 /* x */ ||
                    array[i++] != 0x69 /* i */ ||
                    array[i++] != 0x66 /* f */ ||
                    array[i++] != 0x00 /* \0 */ ||
                    array[i++] != 0x00 /* \0 */) return 0;
            
            byte[] segment = new byte[segmentLen];
            // At least 12 bytes are needed, covering the 8-byte TIFF header and a 2-byte entry
            // count, before any offsets are trusted.
            if (segmentLen < 12) return 0;
            if(segmentLen != is.read(segment, 0, segmentLen)) return 0;
            boolean littleEnd = false;
            // "II" means little-endian and "MM" big-endian; every later multi-byte field is read
            // in that order.
            if (segment[0] == 0x49 /* I */ &&
                    segment[1] == 0x49 /* I */) littleEnd = true;
              else if (segment[0] != 0x4d /* M */ || segment[1] != 0x4d /* M */)     
                  return 0;    
            i = 2;     
            if(littleEnd){
                // The TIFF magic number 42 must appear in the chosen byte order.
                if (segment[i++] != 42 || segment[i++] != 0) return 0;
            }else{
                if (segment[i++] != 0 || segment[i++] != 42) return 0;
            }
                  
            int offset = 0; 
            i = 4;          
            // The first IFD offset is 32 bits, but only offsets below 65536 are accepted, since
            // the two high bytes must be zero. Example: little-endian bytes 08 00 00 00 give
            // offset 8.
            if(littleEnd){
                if ((segment[i + 2] & 0xff) == 0 && (segment[i + 3] & 0xff) == 0){
                    offset = ((segment[4] & 0xff)) +((segment[5] & 0xff) << 8);
                }else return 0;
            }else{
                if ((segment[i] & 0xff) == 0 && (segment[i + 1] & 0xff) == 0){
                    offset = ((segment[6] & 0xff) <<  8) +(segment[7] & 0xff) ;
                }else return 0;       
            }       
            // The offset must leave room for the 2-byte entry count.
            if (offset > segmentLen - 2) return 0;
            int numberOfTags = 0;
            if(littleEnd){
                numberOfTags = (segment[offset + 1] & 0xff) << 8;
                numberOfTags +=  segment[offset] & 0xff;
            }else{
                numberOfTags = (segment[offset] & 0xff) << 8;
                numberOfTags += (segment[offset + 1] & 0xff);
            }     
            int count = numberOfTags;        
            if (count == 0) return 0;   
            // Each entry is 12 bytes: tag, type, count, value. The loop ends after the declared
            // number of entries or at the end of the segment, whichever comes first.
            for(int start = offset + 2; start <= segmentLen - 12; start += 12)
            {
                int tid = 0;           
                if(littleEnd)
                {
                    tid = (segment[start + 1] & 0xff) << 8;
                    tid += (segment[start] & 0xff);
                }else{
                    tid = (segment[start] & 0xff) << 8;
                    tid += (segment[start + 1] & 0xff);
                }
                count--;
                if (tid == 0x0112) { // 0x0112 = orientation         
                    // The value field starts 8 bytes into the entry; a non-zero high byte returns
                    // 0. Example: big-endian value bytes 00 06 return 6.
                    int i_par = start + 8;
                    if(littleEnd)
                    {
                        if ((segment[i_par+1] & 0xff) != 0 )
                        {                        
                            return 0;
                        }            
                        return (segment[i_par] & 0xff);
                    }else{
                        if ((segment[i_par] & 0xff)!= 0)
                        {                 
                            return 0;
                        }
                        return (segment[i_par+1] & 0xff);
                    }
                    
                  }   
                if (count == 0){
                    return 0;
                }
            }
            return 0;
         } catch(IOException e) {
             // Read errors and any runtime exception while parsing are logged, and the method
             // falls through to return 0.
             Log.e("ThumbnailUtils", "getOrientFromInputStream " + e.toString());
         } catch (Exception e) {
             Log.e("ThumbnailUtils", "getOrientFromInputStream " + e.toString());
         }
         return 0;

    }
}
