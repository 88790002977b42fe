// Stand-in for the Baidu location SDK (not served; a device service): the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

	private String coorType;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
