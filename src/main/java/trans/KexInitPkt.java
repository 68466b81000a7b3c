/*
 * Builds or parses a key-exchange init message: a random cookie, one name list per
 * KexInitNameListID, a flag and a reserved word. The no-arg constructor fills defaults for
 * sending, while readFrom fills the same fields from a stream. readFrom, writeTo and toStringData
 * all walk KexInitNameListID.values() in order, so the enum fixes the field layout.
 * getSelectedValue is called on the local packet with the server's packet to pick one algorithm
 * per slot.
 */
package trans;

import arch.Bool;
import arch.Bytes;
import arch.MsgID;
import arch.NameList;
import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.EnumMap;

public class KexInitPkt extends IOPkt {

    private byte[] cookie_;
    private EnumMap<KexInitNameListID, NameList> nameLists_;
    private Bool first_kex_packet_follows_;
    private Uint32 reserved_;

    public KexInitPkt() {
        super(MsgID.KEXINIT);

        // Each outgoing packet gets a fresh 16-byte cookie from SecureRandom.
        cookie_ = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(cookie_);

        nameLists_ = new EnumMap<KexInitNameListID, NameList>(
            KexInitNameListID.class
        );
        // Every slot is filled from the enum's default list, so writeTo and getSelectedValue never
        // find a slot missing.
        for (KexInitNameListID id : KexInitNameListID.values()) {
            nameLists_.put(id, new NameList(id.getDefaultClientNameList()));
        }

        first_kex_packet_follows_ = Bool.FALSE;
        reserved_ = new Uint32(0);
    }

    public KexInitPkt(byte[] ba) throws IOException {
        super(ba);
    }

    @Override
    protected void readFrom(InputStream in) throws IOException {

        // Sixteen cookie bytes come first, then the lists in enum order, then the flag and the
        // reserved word.
        cookie_ = new byte[16];
        in.read(cookie_);

        nameLists_ = new EnumMap<KexInitNameListID, NameList>(
            KexInitNameListID.class
        );
        for (KexInitNameListID id : KexInitNameListID.values()) {
            nameLists_.put(id, new NameList(in));
        }

        first_kex_packet_follows_ = new Bool(in);
        reserved_ = new Uint32(in);
    }

    @Override
    protected String toStringData(String sep) {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toStringData(sep));

        builder.append(sep);

        builder.append("Cookie: ").append(Bytes.toHexString(cookie_)).append(sep);

        for (KexInitNameListID id : KexInitNameListID.values()) {
            builder.append(id); builder.append(": ");
            builder.append(nameLists_.get(id)); builder.append(sep);
        }

        builder.append("First Key Exchange Packet follows: ");
        builder.append(first_kex_packet_follows_);

        builder.append(sep);

        builder.append("Reserved: ").append(reserved_);

        return builder.toString();
    }

    @Override
    protected void writeTo(OutputStream out) throws IOException {

        // The parent writes the message ID before the body.
        super.writeTo(out);

        out.write(cookie_);

        for (KexInitNameListID id : KexInitNameListID.values()) {
            nameLists_.get(id).writeTo(out);
        }

        first_kex_packet_follows_.writeTo(out);

        reserved_.writeTo(out);
    }

    /**
     * Tries each local name in local order against every server name, ignoring case. It returns
     * the server's spelling of the first match, or null if nothing matches. Example: local
     * "aes128-cbc,aes128-ctr" and server "aes128-ctr,aes128-cbc" give "aes128-cbc", because local
     * order wins.
     */
    public String getSelectedValue(KexInitPkt server, KexInitNameListID id) {
        NameList serverlist = server.nameLists_.get(id);
        NameList clientlist = nameLists_.get(id);
        for (String clientname : clientlist.getNames()) {
            for (String servername : serverlist.getNames()) {
                if (servername.equalsIgnoreCase(clientname)) {
                    return servername;
                }
            }
        }
        return null;
    }
}
