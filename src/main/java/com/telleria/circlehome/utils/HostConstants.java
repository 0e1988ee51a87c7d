/*
 * Adds allowedHostNames, four host keys filled by an anonymous ArrayList initializer. Final fixes
 * only the reference, and the list itself stays mutable.
 */
package com.telleria.circlehome.utils;

import com.telleria.circlehome.BaseHostConstants;

import java.util.ArrayList;
import java.util.List;

public class HostConstants extends BaseHostConstants{

	//this is a list of hosts allowed
	public static final List<String> allowedHostNames = new ArrayList<String>() {{
		add("account");
		add("cognito");
		add("cognito_v2");
		add("aura");
	}};

}
