/*
 * Binds a native face-payment SDK through JNA, loading it from a wxface folder under
 * FileUtils.absolutePath when the interface is first used. wxpayCallFaceService takes request
 * bytes and their length and fills in a response pointer and length, which wxpayReleaseResponse
 * later releases.
 */
package com.hd.supermarket.dll;

import com.hd.supermarket.util.FileUtils;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * 微信刷脸支付
 */
public class WXFacePose {
    /**
     * 加载dll
     */
    public interface FacePose extends Library {
        String filePath = FileUtils.absolutePath + "\\wxface\\WxpayFaceSDK.dll";
        FacePose Instance = Native.loadLibrary(filePath, FacePose.class);

        int wxpayCallFaceService(byte[] pJsonReq, int unReqLen, PointerByReference ppJsonRsp, IntByReference pRspLen);

        void wxpayReleaseResponse(PointerByReference pJsonRsp);
    }
}
