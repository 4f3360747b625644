/*
 * Profile of one user: name, avatar, gender, ID number, age and birthday strings, an address, a
 * school, an int money balance, a promoter flag and optional student, teacher and extra info
 * blocks. Every field has a setter and getter, and nothing validates or converts values. Age and
 * birthday are stored independently, so setting one does not update the other.
 */
package com.zalnolor.callcall.entity;

public class UserInfo {

	public void setName(String value) {
		name = value;
	}
	
	public String getName() {
		return name;
	}
	
	public void setAvatar(String value) {
		avatar = value;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	public void setGender(String value) {
		gender = value;
	}
	
	public String getGender() {
		return gender;
	}
	
	public void setId_no(String value) {
		id_no = value;
	}
	
	public String getId_no() {
		return id_no;
	}
	
	public void setAge(String value) {
		age = value;
	}
	
	public String getAge() {
		return age;
	}
	
	public void setBirthday(String value) {
		birthday = value;
	}
	
	public String getBirthday() {
		return birthday;
	}
	
	/**
	 * money is a plain int with no bounds check; it reads 0 until setMoney is called.
	 */
	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}
	
	public boolean isPromoter() {
		return promoter;
	}

	public void setPromoter(boolean promoter) {
		this.promoter = promoter;
	}

	public void setAddress(Address value) {
		address = value;
	}
	
	public Address getAddress() {
		return address;
	}
	
	public void setSchool(String value) {
		school = value;
	}
	
	public String getSchool() {
		return school;
	}
	
	/**
	 * student_info and teacher_info are independent: both may be set or both null, and nothing
	 * here limits a user to one of them.
	 */
	public void setStudentInfo(StudentInfo value) {
		student_info = value;
	}
	
	public StudentInfo getStudentInfo() {
		return student_info;
	}
	
	public void setTeacherInfo(TeacherInfo value) {
		teacher_info = value;
	}
	
	public TeacherInfo getTeacherInfo() {
		return teacher_info;
	}
	
	public void setExtInfo(ExtInfo value) {
		ext_info = value;
	}
	
	public ExtInfo getExtInfo() {
		return ext_info;
	}
	
	String name, avatar, gender, id_no, age, birthday;
	Address address;
	String school;
	StudentInfo student_info;
	TeacherInfo teacher_info;
	ExtInfo ext_info;
	int money;
	boolean promoter;
}
