package org.elnetra.utils.net.socket;

import java.io.UnsupportedEncodingException;

public class MessageSet {
    public static final char C_HEAR_BEAT = '@';
    public static final String HEAD = "\u0011" + "\u0012";
    public static final String FOOT = "\u0013" + "\u0014";
    public static final int HEAD_INT_D_1 = 0x11;
    public static final int HEAD_INT_D_2 = 0x12;
    public static final int FOOT_INT_D_1 = 0x13;
    public static final int FOOT_INT_D_2 = 0x14;
    public static final char SPLIT1 = '\u0000';
    public static final char SPLIT2 = '\u000e';
    public static final char SPLIT3 = '\u000f';
    public static final int SPLIT_INT_D_1 = 0x0;
    public static final int SPLIT_INT_D_2 = 0xe;
    public static final int SPLIT_INT_D_3 = 0xf;
    public static final char S_INFO = 'X';
    public static final char S_INFO_HB_MOD = 'N';

    public static String messageHH(String cmdNo, String sdcardID, String version) {

        StringBuffer mBuffer = new StringBuffer(HEAD);
        mBuffer.append("H").append("H").append(cmdNo);
        mBuffer.append(SPLIT1).append(sdcardID).append(SPLIT1)
                .append(version);
        mBuffer.append(FOOT);

        byte[] byte_utf = mBuffer.toString().getBytes();
        String result = null;
        try {
            result = new String(byte_utf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = mBuffer.toString();
        }
        return result;

    }

    public static String messageHI() {
        StringBuilder mBuilder = new StringBuilder(HEAD);
        mBuilder.append("H").append("I");
        mBuilder.append(FOOT);

        byte[] byte_utf = mBuilder.toString().getBytes();
        String result = null;
        try {
            result = new String(byte_utf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = mBuilder.toString();
        }
        return result;
    }

    public static String messageHJ(String mSID, double lng, double lat) {
        StringBuffer mBuffer = new StringBuffer(HEAD);
        mBuffer.append("H").append("J").append(mSID);
        mBuffer.append(SPLIT1).append(lng).append(SPLIT1).append(lat);
        mBuffer.append(FOOT);

        byte[] byte_utf = mBuffer.toString().getBytes();
        String result = null;
        try {
            result = new String(byte_utf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = mBuffer.toString();
        }
        return result;
    }

    /**
     * 心跳包
     */
    public static String messageHeartBeat() {
        StringBuilder mBuilder = new StringBuilder(HEAD);
        mBuilder.append(C_HEAR_BEAT);
        mBuilder.append(FOOT);

        byte[] byte_utf = mBuilder.toString().getBytes();
        String result = null;
        try {
            result = new String(byte_utf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = mBuilder.toString();
        }
        return result;
    }

    /**
     * 登录
     */
    public static String messageLogin(String username, String psd) {

        StringBuilder mBuilder = new StringBuilder(HEAD);
        mBuilder.append("A").append("A");

        mBuilder.append("6").append(SPLIT1).append(username).append(SPLIT1)
                .append(psd).append(FOOT);

        byte[] byte_utf = mBuilder.toString().getBytes();
        String result = null;
        try {
            result = new String(byte_utf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = mBuilder.toString();
        }
        return result;
    }

    /**
     * 登出
     */
    public static String messageLogout() {
        StringBuffer mBuffer = new StringBuffer(HEAD);
        mBuffer.append("A").append("B");
        mBuffer.append(FOOT);

        byte[] byte_utf = mBuffer.toString().getBytes();
        String result = null;
        try {
            result = new String(byte_utf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = mBuffer.toString();
        }
        return result;
    }

    /**
     * 向后台上传坐标
     */
    public static String messageUploadCoordinate(String sid,
                                                 String longitude, String latitude) {
        StringBuffer mBuffer = new StringBuffer(HEAD);
        mBuffer.append("H").append("J").append(sid).append(SPLIT1)
                .append(longitude).append(SPLIT1).append(latitude);
        mBuffer.append(FOOT);

        byte[] byte_utf = mBuffer.toString().getBytes();
        String result = null;
        try {
            result = new String(byte_utf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = mBuffer.toString();
        }
        return result;
    }


}
