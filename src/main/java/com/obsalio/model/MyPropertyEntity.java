/*
 * Reuses ForgetPwdPojo's status and adds the data block. Both totals are kept as strings, so they
 * can be shown as sent but must be parsed before summing. data stays null if the reply lacks it.
 */
package com.obsalio.model;

/**
 * 我的资产的回复, Gson按字段名读取 status.succeed (继承自ForgetPwdPojo) 和 data.total_money, data.total_credit
 */
public class MyPropertyEntity extends ForgetPwdPojo {
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}
	public void setData(DataEntity data) {
		this.data = data;
	}

	public static class DataEntity {
		private String total_money;
		private String total_credit;

		public String getTotal_money() {
			return total_money;
		}
		public void setTotal_money(String total_money) {
			this.total_money = total_money;
		}
		public String getTotal_credit() {
			return total_credit;
		}
		public void setTotal_credit(String total_credit) {
			this.total_credit = total_credit;
		}
	}
}
