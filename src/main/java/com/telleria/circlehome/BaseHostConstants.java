/*
 * Holds fixed name lists for service hosts and deployment environments, each filled once at class
 * load by an instance initializer block.
 */
package com.telleria.circlehome;

import java.util.ArrayList;
import java.util.List;

public class BaseHostConstants {

	public static final List<String> hostNames = new ArrayList<String>() {
		{
			add("auth");
			add("vc");
			add("gomi");
			add("push");
			add("location");
			add("download");
			add("appinfo");
			add("mycircle");
			add("register");
			add("urldb");
			add("redirect");
			add("redirect_cert");
			add("history_buff");
			add("platform_builder");
		}
	};

	/**
	 * Final fixes only the reference, so callers can still add or remove entries in both lists.
	 */
	public static final List<String> environments = new ArrayList<String>() {
		{
			add("dev");
			add("stage");
			add("prod");
		}
	};
}
