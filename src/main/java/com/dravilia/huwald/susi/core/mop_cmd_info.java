/*
 * Exposes mop_cmd's package-private constructor publicly and adds no behavior.
 */
package com.dravilia.huwald.susi.core;

public class mop_cmd_info extends mop_cmd {

	public mop_cmd_info (int aID, String aCmd, String aEnd, OnMessageReceived aRecListener) {
		super(aID, aCmd, aEnd, aRecListener);
	}
}
