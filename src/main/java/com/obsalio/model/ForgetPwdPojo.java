/*
 * succeed is an int, so it reads 0 when the reply omits it. status stays null if the reply has no
 * status object.
 */
package com.obsalio.model;

/**
 * 找回密码的回复, Gson按字段名读取 status.succeed
 */
public class ForgetPwdPojo {
	private StatusEntity status;

	public StatusEntity getStatus() {
		return status;
	}
	public void setStatus(StatusEntity status) {
		this.status = status;
	}

	public static class StatusEntity {
		private int succeed;

		public int getSucceed() {
			return succeed;
		}
		public void setSucceed(int succeed) {
			this.succeed = succeed;
		}
	}
}
