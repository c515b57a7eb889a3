/*
 * Holds the user's account and body data. id, email, loginKey, birthDate and stride have getters
 * only and are never assigned in this class. nickname, height, weight, gender, age and phone also
 * have setters, which UserInfoActivity uses to build an upload.
 */
package com.quasafen.earwornsnoring.entity;

/**
 * 用户信息（服务器返回的 JSON 由 Gson 填充）
 * gender 以字符串保存："0" 女，"1" 男；服务器发来数字或字符串均可
 */
public class User {

	private int id;

	private String email;

	private String loginKey;

	private String nickname;

	private String birthDate;

	/** 身高 cm */
	private int height;

	/** 体重 kg */
	private float weight;

	/** 步长 */
	private int stride;

	/**
	 * Kept as a String, so setGender(short) stores the decimal text of its argument, for example 1
	 * becomes "1".
	 */
	private String gender;

	private int age;

	private String phone;

	public int getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getLoginKey() {
		return loginKey;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public int getStride() {
		return stride;
	}

	public String getGender() {
		return gender;
	}

	/**
	 * 0 女，1 男
	 */
	public void setGender(short gender) {
		this.gender = String.valueOf(gender);
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
