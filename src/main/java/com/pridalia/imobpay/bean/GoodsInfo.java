/*
 * Serializable type with no fields of its own, only its fixed serialVersionUID.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

/**
 * 商品信息
 */
public class GoodsInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
