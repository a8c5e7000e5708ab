package com.pelneno.mobilereload.mycelcom.data;

/**
 * A reload agency shown in the agency grids: its icon (a drawable id) and its name.
 */
public class AgencyObject {

	private int icon;
	private String name;

	public AgencyObject(int icon, String name) {
		this.icon = icon;
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
