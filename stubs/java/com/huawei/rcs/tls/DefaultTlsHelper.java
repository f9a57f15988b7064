/*
 * Stand-in for the SDK's TLS helper, through which the stack opens its TLS connections: nothing
 * of it is called here.
 */
package com.huawei.rcs.tls;

public class DefaultTlsHelper {
}
