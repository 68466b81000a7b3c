/*
 * Parses a service accept message, whose only field after the message ID is the service name, and
 * adds that name to the debug output.
 */
package trans;

import arch.UTF8String;

import java.io.IOException;
import java.io.InputStream;

public class ServiceAcceptPkt extends InputPkt {
    private UTF8String serviceName;

    public ServiceAcceptPkt(byte[] ba) throws IOException {
        super(ba);
    }

    @Override
    protected void readFrom(InputStream in) throws IOException {
        // The service name is the only field read.
        serviceName = new UTF8String(in);
    }

    @Override
    protected String toStringData(String sep) {
        return new StringBuilder(super.toStringData(sep)).append(sep).append(
            "Service Name: "
        ).append(serviceName).toString();
    }
}
