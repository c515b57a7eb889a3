package com.quasafen.earwornsnoring.menuview;

/**
 * One item of the SatelliteMenu: the id handed to the click listener and the drawable shown.
 */
public class SatelliteMenuItem {
	private int id;
	private int imgResourceId;

	public SatelliteMenuItem(int id, int imgResourceId) {
		this.id = id;
		this.imgResourceId = imgResourceId;
	}

	public int getId() {
		return id;
	}

	public int getImgResourceId() {
		return imgResourceId;
	}
}
