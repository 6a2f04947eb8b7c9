package com.norvavio.mail.analysis.card.travel;

/**
 * 出行信息接口
 */
public interface TravelInfo {
    /**
     * 获取出行类型
     */
    int getTravelType();
}
