/*
 * Three-level tree of names: each province holds its cities in sub, and each city holds its
 * counties in sub.
 */
package com.pridalia.imobpay.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 省/市/区 列表（raw/citylist）。type 为 1 的 省 其下 城市 还 分 区县
 */
public class CityListBean {
	private ArrayList<ProvinceBean> getCityList;

	/**
	 * Like the nested getters, this returns the stored list itself, so changes a caller makes show
	 * up in the tree.
	 */
	public List<ProvinceBean> getGetCityList() {
		return getCityList;
	}

	public static class ProvinceBean {
		private String name;
		private int type;
		private ArrayList<CityBean> sub;

		public String getName() {
			return name;
		}

		public int getType() {
			return type;
		}

		public List<CityBean> getSub() {
			return sub;
		}

		public static class CityBean {
			private String name;
			private ArrayList<ConutryBean> sub;

			public String getName() {
				return name;
			}

			public List<ConutryBean> getSub() {
				return sub;
			}

			public static class ConutryBean {
				private String name;

				public String getName() {
					return name;
				}
			}
		}
	}
}
