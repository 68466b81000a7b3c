/*
 * Parses an authentication failure reply: the list of methods that may still be tried, then the
 * partial-success flag, read in that wire order.
 */
package userauth;

import arch.Bool;
import arch.NameList;

import java.io.IOException;
import java.io.InputStream;

import trans.InputPkt;

public class UserAuthFailurePkt extends InputPkt {
  NameList authentications;
  Bool partialSuccess;

  public UserAuthFailurePkt(byte[] ba) throws IOException {
    super(ba);
    }

  protected void readFrom(InputStream in) throws IOException {
    authentications = new NameList(in);
    partialSuccess = new Bool(in);
    }

  protected String toStringData(String sep) {
    return new StringBuilder(super.toStringData(sep))
            .append(sep).append("Attemptable Authentications: ").append(authentications.toString())
            .append(sep).append("Partial Success: ").append(partialSuccess.toString())
            .toString();
    }
  
  /**
   * Valid only after readFrom has filled partialSuccess; before that the field is null.
   */
  public boolean getPartialSuccess() {
    return partialSuccess.booleanValue();
    }
    
  }
