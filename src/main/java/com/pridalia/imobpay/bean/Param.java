/*
 * Name and value pair for a request. The name never changes after construction; the one-argument
 * constructor leaves value null until setValue fills it.
 */
package com.pridalia.imobpay.bean;

/**
 * 请求参数: 一个名称和一个值, 由 XmlParse 按列表顺序写入请求报文
 */
public class Param {

	private String name;
	private String value;

	public Param(String name) {
		this.name = name;
	}

	public Param(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
