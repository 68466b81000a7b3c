/*
 * Builds an outgoing service request carrying the chosen service name. writeTo emits the message
 * ID, then the name.
 */
package trans;

import arch.MsgID;
import arch.UTF8String;

import java.io.IOException;
import java.io.OutputStream;

public class ServiceRequestPkt extends OutputPkt {

    private UTF8String serviceName;

    public ServiceRequestPkt(ServiceName serviceName) {
        super(MsgID.SERVICE_REQUEST);
        this.serviceName = serviceName.valueOf();
    }

    @Override
    protected String toStringData(String sep) {
        // Ends with CRLF, unlike the other packet strings.
        return new StringBuilder(super.toStringData(sep)).append(sep).append(
            "Service Name: "
        ).append(serviceName).append("\r\n").toString();
    }

    @Override
    protected void writeTo(OutputStream out) throws IOException {
        // The ID goes first, then the name.
        super.writeTo(out);
        serviceName.writeTo(out);
    }
}
