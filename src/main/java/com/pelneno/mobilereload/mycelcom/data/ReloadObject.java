package com.pelneno.mobilereload.mycelcom.data;

/**
 * One row of the order summary: the chosen reload's name, image address and amount (the row
 * shows the name and amount).
 */
public class ReloadObject {

	private String reloadName;
	private String reloadImage;
	private String reloadAmt;

	public String getReloadName() {
		return reloadName;
	}

	public void setReloadName(String reloadName) {
		this.reloadName = reloadName;
	}

	public void setReloadImage(String reloadImage) {
		this.reloadImage = reloadImage;
	}

	public String getReloadAmt() {
		return reloadAmt;
	}

	public void setReloadAmt(String reloadAmt) {
		this.reloadAmt = reloadAmt;
	}
}
