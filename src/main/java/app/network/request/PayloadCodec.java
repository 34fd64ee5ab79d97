/*
 * Converts text to and from a comma-separated list of decimal numbers. Each number is the 8-bit
 * reversal of a character's low byte. A character of a key from CipherUtils.decrypt follows each
 * of the first 32 data characters. decode reverses the bits again and drops those key entries.
 */
package app.network.request;

import sdk.common.core.app.CipherUtils;

public class PayloadCodec {
    // Each value is the bit-reversed low byte of a character; the first 32
    // characters are each followed by a bit-reversed key character.
    public static   String encode(String data){
        // For inputs of 32 characters or more, the key must have at least 32 characters, or charAt
        // throws.
        String key=CipherUtils.decrypt("dybc2sf-!4s03");
        String dest="";
        for (int i=0;i<data.length();i++){
            int char_=data.charAt(i);
            // Bit 0 moves to bit 7, bit 1 to bit 6, and so on. For example, 'A' (65, binary
            // 01000001) becomes 10000010, which is 130. Bits above 7 are dropped.
            int char_8=(char_&1)<<7;
            int char_7=(char_&2)<<5;
            int char_6=(char_&4)<<3;
            int char_5=(char_&8)<<1;
            int char_4=(char_&16)>>1;
            int char_3=(char_&32)>>3;
            int char_2=(char_&64)>>5;

            int char_1=(char_&128)>>7;
            char_=char_1|(char_8|char_7|char_6|char_5|char_4|char_3|char_2);
            // Output ends with a trailing comma; String.split in decode discards the empty last
            // element.
            dest+=char_+",";
            if(i<32){
                char_=key.charAt(i);
                char_8=(char_&1)<<7;
                char_7=(char_&2)<<5;
                char_6=(char_&4)<<3;
                char_5=(char_&8)<<1;
                char_4=(char_&16)>>1;
                char_3=(char_&32)>>3;
                char_2=(char_&64)>>5;
                char_1=(char_&128)>>7;
                char_=char_1|(char_8|char_7|char_6|char_5|char_4|char_3|char_2);
                dest+=char_+",";
            }
        }
        return dest;
    }

    public static String decode(String data){
        String key=CipherUtils.decrypt("dybc2sf-!4s03");
        String list[]=data.split(",");
        String dest="";
        int len=list.length;
        for (int i=0;i<len;i++){
            // Reversal is its own inverse, so applying it again restores the original low byte.
            // Empty or non-numeric input makes Integer.valueOf throw NumberFormatException.
            int char_=Integer.valueOf(list[i]);
            int char_8=(char_&1)<<7;
            int char_7=(char_&2)<<5;
            int char_6=(char_&4)<<3;
            int char_5=(char_&8)<<1;
            int char_4=(char_&16)>>1;
            int char_3=(char_&32)>>3;
            int char_2=(char_&64)>>5;
            int char_1=(char_&128)>>7;
            char_=char_1|char_8|char_7|char_6|char_5|char_4|char_3|char_2;
            // Key entries sit at odd positions 1, 3 … 63, with position 2k+1 holding key character
            // k. They are skipped only when they match that key character; any other value there
            // is kept as data.
            if(i<64&&(i+1)%2==0&& char_ ==key.charAt(i/2)){
                // interleaved key character, skipped
            }else {
                dest+=(char)char_;
            }

        }
        return dest;
    }
}
