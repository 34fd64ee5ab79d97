package com.fc.zhuanke.ui.aty.upload;

/**
 * Outcome of PicUploadExecutor.uploadPics, delivered on the main thread. index and type are the
 * two ints given to uploadPics, handed back unchanged.
 */
public interface UploadCallback {
    /**
     * step is the number of pictures written into the request so far.
     */
    void onProgress(int index, int type, int step);

    /**
     * code is the ApiResponse result code (10000 network, 10001 HTTP status, 11000 server error).
     */
    void onFailure(int index, int type, int code, String msg);

    /**
     * response is the decoded "data" JSONObject of the reply (an empty one when there is none).
     */
    void onSuccess(int index, int type, Object response);
}
