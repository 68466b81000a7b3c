/*
 * Maps each service constant to its protocol name as a UTF8String, built once per constant and
 * shared by every caller.
 */
package trans;

import arch.UTF8String;

public enum ServiceName {
    SSH_USERAUTH("ssh-userauth"),
    SSH_CONNECTION("ssh-connection");

    private UTF8String value;

    private ServiceName(String value) {
        this.value = new UTF8String(value);
    }

    /**
     * This overload takes a ServiceName, so it sits beside the enum's built-in valueOf(String).
     */
    public static UTF8String valueOf(ServiceName serviceName) {
        return serviceName.value;
    }

    public UTF8String valueOf() {
        return valueOf(this);
    }
}
