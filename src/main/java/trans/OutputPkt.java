/*
 * Base for outgoing messages. Subclasses extend writeTo, and toByteArray serializes the whole
 * packet into a byte array.
 */
package trans;

import arch.MsgID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class OutputPkt extends PayloadPkt implements Byteable {

    protected OutputPkt(MsgID msgID) {
        super(msgID);
    }

    public byte[] toByteArray() {
        // The size is only the initial buffer capacity; the stream grows if more is written.
        ByteArrayOutputStream out = new ByteArrayOutputStream(32781);
        try {
            // An IOException is dropped, and whatever was written before it is returned.
            writeTo(out);
        } catch (IOException e) {
            //ignore - unlikely with a ByteArrayOutputStream
        }
        return out.toByteArray();
    }

    @Override
    protected String toStringData(String sep) {
        return super.toStringData(sep);
    }

    protected void writeTo(OutputStream out) throws IOException {
        // Subclasses call this first, so the message ID leads the body.
        getMsgID().writeTo(out);
    }
}
