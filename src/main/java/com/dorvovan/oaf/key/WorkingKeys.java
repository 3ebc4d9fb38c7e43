package com.dorvovan.oaf.key;

/**
 * 类描述:
 * mPOS密钥，客户存放由密钥加密机或密钥注入工具加密后，密文附带校验值KCV工作密钥。
 * 密钥结构参考设备密钥结构
 * 密钥类型参考{@link com.dorvovan.oaf.key.DeviceWorkingKey}且只允许传输PIK、MAK和TDK。
 */

public class WorkingKeys
{
    /**
     * 3DES加密密钥Triple_des
     */
    public static final int TYPE_3DES   = 0x00;
    /**
     * DES加密密钥
     */
    public static final int TYPE_DES    = 0x01;

    /**
     * pik
     */
    public static final int FLAG_PIK    = 0x01;
    /**
     * mak
     */
    public static final int FLAG_MAK    = 0x02;
    /**
     * tdk
     */
    public static final int FLAG_TDK    = 0x03;




    /**
     * 密钥拥有者
     */
    private int             owner;
    /**
     * mpos工作密钥集
     */
    private WorkingKey[]    keys;

    /**
     * @param owner 密钥拥有者
     * @param keys  mpos工作密钥集
     */
    public WorkingKeys(int owner, WorkingKey[] keys)
    {
        this.owner = owner;
        // The array is stored as given, not copied, and getKeys returns this same array, so later
        // changes by the caller show through here.
        this.keys = keys;

    }

    public int getOwner()
    {
        return owner;
    }

    public WorkingKey[] getKeys()
    {
        return keys;
    }

    /**
     * 类描述:
     * mPOS密钥，客户存放由密钥加密机或密钥注入工具加密后，密文附带校验值KCV工作密钥。
     * 密钥结构参考设备密钥结构
     * 密钥类型参考{@link com.dorvovan.oaf.key.DeviceWorkingKey}且只允许传输PIK、MAK和TDK。
     */
    public static class WorkingKey
    {
        /**
         * 工作密钥种类
         */
        private int flag;
        /**
         * 工作密钥加密方式
         */
        private int type;
        /**
         * 工作密钥密文
         */
        private byte[] text;
        /**
         * 工作密钥校验值
         */
        private byte[] checkValue;
        /**
         * Stays -1 when the four-argument constructor is used. That is the value the five-argument
         * form documents for automap or endpos.
         */
        private int mKeyIndex = -1;
        /**
         * 工作密钥类
         *
         * @param flag 工作密钥种类
         * @param type 工作密钥加密方式
         * @param text 工作密钥密文
         * @param checkValue 工作密钥校验值
         */
        public WorkingKey(int flag, int type, byte[] text, byte[] checkValue)
        {
            this.flag = flag;
            this.type = type;
            // Ciphertext and check value are kept by reference with no length or null check. Their
            // layout is whatever the sender built.
            this.text = text;
            this.checkValue = checkValue;
        }

        /**
         * 工作密钥类
         *
         * @param flag 工作密钥种类
         * @param type 工作密钥加密方式
         * @param text 工作密钥密文
         * @param checkValue 工作密钥校验值
         * @param mKeyIndex 密钥在硬件中的存放位置 automap或endpos设为-1)
         */
        public WorkingKey(int flag, int type, byte[] text, byte[] checkValue, int mKeyIndex)
        {
            this.flag = flag;
            this.type = type;
            this.text = text;
            this.checkValue = checkValue;
            this.mKeyIndex = mKeyIndex;
        }

        public int getFlag()
        {
            return flag;
        }

        public int getType()
        {
            return type;
        }

        public byte[] getText()
        {
            return text;
        }

        public byte[] getCheckValue()
        {
            return checkValue;
        }

        /**
         * The getter name keeps the field's m prefix, so callers must use getmKeyIndex.
         */
        public int getmKeyIndex()
        {
            return mKeyIndex;
        }

    }

}
