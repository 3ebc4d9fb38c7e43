/*
 * Pairs a request state with one packet of content for a firmware update send; content is kept by
 * reference, so later changes to the caller's array show through getContent.
 */
package com.dorvovan.oaf.device;

/**
 * 用于发送的信息创建一个对象，作为发送消息的参数，用于更新包组信息
 */
public class UpdateAppFirmwareBean {

    /**
     * 构造器，根据输入值创建对象
     *
     * @param requestState 请求状态
     * @param content 包数据内容
     */
    public UpdateAppFirmwareBean(int requestState,
                                 byte[] content) {
        this.requestState = requestState;
        this.content = content;
    }

    public int getRequestState() {
        return requestState;
    }

    public byte[] getContent() {
        return content;
    }

    private int requestState;
    private byte[] content;
}
