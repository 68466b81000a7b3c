/*
 * Holds the message ID for every packet type and builds a debug string: the class name, then lines
 * from toStringData. Subclasses extend toStringData by appending sep-prefixed parts after the
 * parent's text.
 */
package trans;

import arch.MsgID;

public abstract class PayloadPkt {

    private MsgID msgID;

    protected PayloadPkt(MsgID msgID) {
        this.msgID = msgID;
    }

    public MsgID getMsgID() {
        return msgID;
    }

    @Override
    public String toString() {
        String sep = "\n\t";
        return new StringBuilder().append(getClass().getSimpleName()).append(
            ':'
        ).append(sep).append(toStringData(sep)).toString();
    }

    protected String toStringData(String sep) {
        return msgID.toString();
    }
}
