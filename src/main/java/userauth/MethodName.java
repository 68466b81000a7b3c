/*
 * Maps each SSH user authentication method to its wire name, held as a UTF8String built once for
 * each constant.
 */
package userauth;

import arch.UTF8String;

public enum MethodName {
	PUBLICKEY("publickey"),
	PASSWORD("password"),
	HOSTBASED("hostbased"),
	NONE("none");
	
	private UTF8String value;
	
	private MethodName(String value) {
		this.value = new UTF8String(value);
	}
	
	public static UTF8String valueOf(MethodName method) {
		return method.value;
	}
	
	public UTF8String valueOf() {
		return valueOf(this);
	}
}
