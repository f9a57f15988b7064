/*
 * Stand-in for the SDK's login module (see LoginApi): the options of a login; none is used.
 */
package com.huawei.rcs.login;

public class LoginCfg {
}
