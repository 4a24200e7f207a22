/*
 * Plain holder pairing a registration id string with an integer app version.
 */
package com.garvinex.common.json;

public class SwRegInfoJson {
	public String regId;
	public int appVersion;
}
