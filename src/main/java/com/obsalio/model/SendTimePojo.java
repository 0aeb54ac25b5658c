/*
 * Plain bean for one send-time entry, its values kept as strings beside a boolean flag.
 */
package com.obsalio.model;

public class SendTimePojo {

	
	private String id;
	private String timechar;
	private String max_number;
	/**
	 * Starts true. Its getter is named isFlag, so DataToObject.ToJSONObject, which only takes get
	 * methods, leaves it out of its output.
	 */
	private boolean flag = true;

	
	public void setId(String id){
		this.id = id;
	}
	public String getId(){
		return this.id;
	}
	public void setTimechar(String timechar){
		this.timechar = timechar;
	}
	public String getTimechar(){
		return this.timechar;
	}
	public void setMax_number(String max_number){
		this.max_number = max_number;
	}
	public String getMax_number(){
		return this.max_number;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
