/*
 * Names the ten name-list slots of a key-exchange init message and gives this side's default
 * comma-separated algorithm choices for each, most preferred first.
 */
package trans;

public enum KexInitNameListID {
    /**
     * Declaration order is the order in which KexInitPkt reads, writes and prints the lists, so
     * moving a constant changes the wire layout.
     */
    kex_algorithms("diffie-hellman-group14-sha1,"+
            "diffie-hellman-group1-sha1"),
    server_host_key_algorithms("ssh-rsa,ssh-dss"),
    encryption_algorithms_client_to_server("aes128-cbc,aes128-ctr"),
    encryption_algorithms_server_to_client("aes128-cbc,aes128-ctr"),
    mac_algorithms_client_to_server("hmac-sha2-512,hmac-sha2-256,"+
            "hmac-md5,hmac-sha1"),
    mac_algorithms_server_to_client("hmac-sha2-512,hmac-sha2-256,"+
            "hmac-md5,hmac-sha1"),
    compression_algorithms_client_to_server("none"),
    compression_algorithms_server_to_client("none"),
    /**
     * Empty strings give empty language lists.
     */
    languages_client_to_server(""),
    languages_server_to_client("");

    private String defaultValue_;

    private KexInitNameListID(String defaultValue) {
        defaultValue_ = defaultValue;
    }

    public String getDefaultClientNameList() {
        return defaultValue_;
    }
}
