/*
 * Holds one bar of a bar chart: its label, value, colour and a flag for showing the value text,
 * set and read through plain accessors.
 */
package com.quasafen.earwornsnoring.entity;

/**
 * 柱状图的一根柱：名称（时刻或日期）、数值、颜色、是否显示数值文字
 */
public class Bar {

	private String name;

	private float value;

	private int color;

	private boolean setvaluetextenble;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setSetvaluetextenble(boolean setvaluetextenble) {
		this.setvaluetextenble = setvaluetextenble;
	}
}
