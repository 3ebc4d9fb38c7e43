/*
 * Holds the shared numeric codes: device types that pick an adapter, action codes passed to
 * IRyxSwiperListener callbacks, and name and type lookup arrays.
 */
package com.ralnonia.swiper;

public class RyxSwiperCode {

    /**
     * Pairs by position with deviceblueTyes, and both hold 11 entries: index 3, K100, sits beside
     * DEVICE_XGD_BULETOOTH, and index 9, TY, sits beside DEVICE_TY_BULETOOTH, so adding a name
     * needs a type at the same index.
     */
    public static String[] deviceStartNames = new String[]{"P27", "IPOS", "XGD", "K100", "RYX-K100", "C-ME15",
            "RYXME15", "RYX-M18", "M18", "TY", "RYX-50"};
    public static int[] deviceblueTyes = new int[]{RyxSwiperCode.DEVICE_DYNAMIC_BULETOOTH, RyxSwiperCode.DEVICE_AC_BULETOOTH,
            RyxSwiperCode.DEVICE_XGD_BULETOOTH, RyxSwiperCode.DEVICE_XGD_BULETOOTH,
            RyxSwiperCode.DEVICE_XGD_BULETOOTH, RyxSwiperCode.DEVICE_NEWLAND_BULETOOTH, RyxSwiperCode.DEVICE_NEWLAND_BULETOOTH,
            RyxSwiperCode.DEVICE_LANDI_BULETOOTH, RyxSwiperCode.DEVICE_LANDI_BULETOOTH,
            RyxSwiperCode.DEVICE_TY_BULETOOTH, RyxSwiperCode.DEVICE_TY_BULETOOTH};
    public static String[] devsNames = new String[]{"艾创音频IC"};
    /**
     * Literal values of DEVICE_AC_AUDIO_IC (4097) and DEVICE_LANDI_AUDIO (512), written as numbers
     * rather than constant references, so they do not follow those constants if changed.
     */
    public static int[] devsCode = new int[]{4097, 512};


    /**
     * 设备类型
     */
    public static final int DEVICE_AC_AUDIO = 256; // 音频
    public static final int DEVICE_AC_AUDIO_IC = 4097; // 音频IC
    public static final int DEVICE_AC_AUDIO_MINI = 4098; // 音频mini
    public static final int DEVICE_LANDI_AUDIO = 512; // 联迪刷卡
    public static final int DEVICE_LANDI_BULETOOTH = 513; // 联迪蓝牙
    /**
     * RyxSwiper's initAdapter has no case for this value, for DEVICE_AC_SMALL_BULETOOTH or for
     * DEVICE_AC_AUDIO, so no adapter is built for them.
     */
    public static final int DEVICE_AC_BIG_BULETOOTH = 257; // 大蓝牙
    public static final int DEVICE_AC_SMALL_BULETOOTH = 258; // 小蓝牙
    /**
     * The value RyxSwiper maps to BlueToothCommandAdapter; it also stands beside the IPOS entry in
     * deviceblueTyes.
     */
    public static final int DEVICE_AC_BULETOOTH = 259; // 大蓝牙
    public static final int DEVICE_NEWLAND_BULETOOTH = 768; // 新大陆蓝牙
    public static final int DEVICE_XGD_BULETOOTH = 1024; // XGD蓝牙
    public static final int DEVICE_TY_BULETOOTH = 1280; // 天翼蓝牙
    public static final int DEVICE_DYNAMIC_BULETOOTH = 1792; // 微动蓝牙

    //刷卡操作结果
    public static final int ACTION_SWIPER_SUCCESS = 1538; //刷卡成功
    /**
     * Sent both by onDetected, with the KSN under dev_ksn, and by onGetKsnCompleted, with the KSN
     * under ksn.
     */
    public static final int ACTION_GETKSN_SUCCESS = 1536; //获取KSN成功
    public static final int ACTION_SWIPER_WAITTING_SWIPERCARD = 1541; //等待刷卡
    public static final int ACTION_SWIPER_TIMEOUT = 1540;//刷卡超时
    public static final int ACTION_SWIPER_FAIL = 1539; //刷卡失败
    public static final int ACTION_SWIPER_DEV_PLUGGED = 1542; //设备在线
    public static final int ACTION_SWIPER_DEV_UNPLUGGED = 1543; //设备不在线
    public static final int ACTION_GETCARDNO_SUCCESS = 1537;//获取卡号成功
    public static final int ACION_SWIPER_COMMON_ERROR = 1569; //刷卡类的错误类型
    public static final int ACION_SWIPER_DEMOTIONTRADE = 1570; //降级交易
    public static final int ACTION_GETKSN_FAIL = 0x6001;  //获取KSN失败
    /**
     * RyxSwiper chooses this over ACTION_SWIPER_SUCCESS whenever the decode map contains the key
     * has_pin.
     */
    public static final int ACTION_SWIPER_SUCCESS_WITHPIN = 1554; //刷卡成功带pin
    public static final int ACTION_BLUETOOTH_CONNECT_SUCCESS = 1555; //蓝牙设备连接成功
    public static final int ACTION_BLUETOOTH_CONNECT_FAIL = 1556; // 蓝牙设备连接失败
    public static final int ACTION_AUDIO_READY_SUCCESS = 1557; // 音频设备就绪
    public static final int ACTION_AUDIO_READY_FAIL = 1558; // 音频设备未就绪
    /**
     * RyxSwiper sends this with null data when an adapter reports error code -2001.
     */
    public static final int ACTION_SWIPE_REDO_ERROR = 1545; // 刷卡错误提示需要重复挥卡
    public static final int ACTION_SWIPE_IC_READING = 1552; //  通信操作 IC交易操作
    /**
     * Delivered through onWriteResult, not onswiperResult.
     */
    public static final int ACTION_SWIPE_IC_WRITEBACK = 1553; // IC卡通信写回结果
    public static final int ACTION_SWIPE_IC_DEMOTION = 1561; // IC降级交易

    public static final int ACTION_SWIPE_ERROR_FAIL = 1544; // 刷卡错误
    public static final int ACTION_DOWNLOADRESULT_SUCCESS = 1559; // 参数下载或更新成功
    public static final int ACTION_DOWNLOADRESULT_FAIL = 1560; //  参数下载或更新失败
    public static final int ACTION_CARDDATA_READER = 1568; //  等待读卡数据

    public static final int GET_TRACKTEXT_FAILED = 1003;//获取磁道数据失败

}
