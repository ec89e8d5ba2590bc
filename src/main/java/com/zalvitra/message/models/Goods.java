package com.zalvitra.message.models;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * Fields left unset in the builder stay null or zero; without a no-arg constructor, the all-args
 * constructor takes fields in declaration order.
 */
@Data
@AllArgsConstructor
@Builder
public class Goods {
    /**
     * 상품명
     */
    public String goodsNm;
    /**
     * 상품 코드
     */
    public String goodsCd;
    /**
     * 상품 카테고리 코드
     */
    public String goodsCate;
    /**
     * 상품 카테고리 명
     */
    public String goodsCateNm;
    /**
     * 상품 이미지
     */
    public String goodsImg;
    /**
     * 상품 수량
     */
    public long goodsAmt;
    /**
     * 상품 가격(정상가)
     */
    public long goodsPrc;
    /**
     * 상품판매 가격
     */
    public long goodsSalePrc;
    /**
     * 구매 수량/횟수
     */
    public int goodsCnt;

}
