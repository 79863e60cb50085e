/*
 * Holds one friend's data as plain fields: each setter stores its argument and each getter returns
 * the stored value, with no other logic. A new instance has null strings and all three flags
 * false. The two list marks, selected and checked, are independent, so setting one leaves the
 * other unchanged.
 */
package com.priteren.reversi.pojo;

/**
 * One Facebook friend as the friends list shows it: selected marks a friend to invite, checked
 * the Reversi user to challenge.
 */
public class MyGraphUser {

	private String id;
	private String name;
	private String username;
	private String firstName;
	private String lastName;
	private String url;
	private boolean installed;
	private boolean selected;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
