package com.obsalio.model;

import java.util.List;

/**
 * 地区列表的回复, Gson按字段名读取: data.province[].city[].town[], 每级有 id, name, parent_id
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

	public static class RegionEntity {
		private String id;
		private String name;
		private String parent_id;

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getParent_id() {
			return parent_id;
		}
		public void setParent_id(String parent_id) {
			this.parent_id = parent_id;
		}
	}

	/** 省 */
	public static class ProvinceEntity extends RegionEntity {
		private List<CityEntity> city;

		public List<CityEntity> getCity() {
			return city;
		}
		public void setCity(List<CityEntity> city) {
			this.city = city;
		}
	}

	/** 市 */
	public static class CityEntity extends RegionEntity {
		private List<RegionEntity> town;

		public List<RegionEntity> getTown() {
			return town;
		}
		public void setTown(List<RegionEntity> town) {
			this.town = town;
		}
	}
}
