/*
 * Stand-in for the SDK's login module (see LoginApi): the account a login uses.
 */
package com.huawei.rcs.login;

public class UserInfo {
	public String countryCode;
	public String areaCode;
	public String username;
	public String password;
	public String authname;
}
