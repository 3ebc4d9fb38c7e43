/*
 * Immutable menu entry: an icon resource id, a display label and the activity class the entry
 * opens.
 */
package com.pridalia.imobpay.bean;

/**
 * 菜单项: 图标, 名称, 点击后打开的界面
 */
public class MenuInfo {

	private int icon;
	private String linkname;
	private Class<?> link;

	public MenuInfo(int icon, String linkname, Class<?> link) {
		this.icon = icon;
		this.linkname = linkname;
		this.link = link;
	}

	public int getIcon() {
		return icon;
	}

	public String getLinkname() {
		return linkname;
	}

	public Class<?> getLink() {
		return link;
	}
}
