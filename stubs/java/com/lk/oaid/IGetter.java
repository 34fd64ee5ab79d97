// Stand-in for the lk OAID helper library: gets the OAID, or the reason there is none.
package com.lk.oaid;

public interface IGetter {

    void onOAIDGetComplete(String oaid, String idfa, int code);

    void onOAIDGetError(ErrorCode errorCode, Exception e);
}
