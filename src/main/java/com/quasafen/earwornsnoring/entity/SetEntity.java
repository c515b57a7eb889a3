/*
 * Holds one settings row: an int id that SetAdapter uses as the icon's drawable resource, and the
 * row text.
 */
package com.quasafen.earwornsnoring.entity;

/**
 * 设置列表的一项：id 为图标的 drawable 资源 id（也用来区分各项），content 为文字
 */
public class SetEntity {

	private int id;

	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
