/*
 * Represents the authentication success message, which has no fields after its header, so readFrom
 * consumes nothing and the printout is inherited.
 */
package userauth;

import java.io.IOException;
import java.io.InputStream;

import trans.InputPkt;

public class UserAuthSuccessPkt extends InputPkt {

    public UserAuthSuccessPkt(byte[] ba) throws IOException {
        super(ba);
    }

    protected void readFrom(InputStream in) throws IOException {
    }

    protected String toStringData(String sep) {
        return super.toStringData(sep);
    }
  }
