/*
 * ProvinceEntity and CityEntity extend CityInfoEntity and add the list for the next level down,
 * while towns are plain CityInfoEntity with no children. A level missing from the reply stays null
 * rather than an empty list, so check it before iterating.
 */
package com.obsalio.model;

import java.util.List;

/**
 * 地区列表的回复, Gson按字段名读取: data.province[].city[].town[], 每级有 id, name, parent_id
 * (即CityInfoEntity的字段)
 */
public class CityInfoModel {
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}
	public void setData(DataEntity data) {
		this.data = data;
	}

	public static class DataEntity {
		private List<ProvinceEntity> province;

		public List<ProvinceEntity> getProvince() {
			return province;
		}
		public void setProvince(List<ProvinceEntity> province) {
			this.province = province;
		}
	}

	/** 省 */
	public static class ProvinceEntity extends CityInfoEntity {
		private List<CityEntity> city;

		public List<CityEntity> getCity() {
			return city;
		}
		public void setCity(List<CityEntity> city) {
			this.city = city;
		}
	}

	/** 市 */
	public static class CityEntity extends CityInfoEntity {
		private List<CityInfoEntity> town;

		public List<CityInfoEntity> getTown() {
			return town;
		}
		public void setTown(List<CityInfoEntity> town) {
			this.town = town;
		}
	}
}
