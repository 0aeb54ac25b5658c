/*
 * Single-method callback that hands a code string to whoever implements it.
 */
package com.obsalio.broadcastreceiver;

public interface Onlistenered {

	public abstract void ongetCode(String code);

}
