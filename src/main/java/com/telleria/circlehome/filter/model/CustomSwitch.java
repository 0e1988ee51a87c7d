/*
 * Pairs a site string with a toggle string ("On", "Off" or "Unmanaged", matched ignoring case).
 * Equality and hashing use only the site, so a set keeps one switch per site whatever its toggle.
 */
package com.telleria.circlehome.filter.model;

import java.io.Serializable;

public class CustomSwitch implements Serializable {

	String mSite = null;
	String mToggle = null;

	public CustomSwitch(String customWeb, String customToggle) {
		this();
		mSite = customWeb;
		mToggle = customToggle;
	}

	private CustomSwitch() {
	}

	/**
	 * Only the sites are compared and toggles are ignored. The other object's site must not be
	 * null.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof CustomSwitch) {
			return ((CustomSwitch) o).getSite().equals(mSite);
		}
		return false;
	}

	public String getSite() {
		return mSite;
	}

	public String getToggle() {
		return mToggle;
	}

	@Override
	public int hashCode() {
		return mSite.hashCode();
	}

	/**
	 * The toggle must be non-null before any of these checks.
	 */
	public boolean isOff() {
		return mToggle.equalsIgnoreCase("Off");
	}

	public boolean isOn() {
		return mToggle.equalsIgnoreCase("On");
	}

	public boolean isUnmanaged() {
		return mToggle.equalsIgnoreCase("Unmanaged");
	}

	public void setSite(String site) {
		mSite = site;
	}

	public void setToggle(String toggle) {
		this.mToggle = toggle;
	}

}
