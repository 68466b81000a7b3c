/*
 * Reads the server's acceptance of an offered public key: the algorithm name followed by the key
 * blob. toStringData reports only the blob's length, not its bytes.
 */
package userauth;

import arch.BinaryString;
import arch.UTF8String;

import java.io.IOException;
import java.io.InputStream;

import trans.InputPkt;

public class UserAuthPkOkPkt extends InputPkt {
  private UTF8String algorithm_;
  private BinaryString pubKeyBlob_;
    
  public UserAuthPkOkPkt(byte[] data) throws IOException {
    super(data);
    }

  protected void readFrom(InputStream in) throws IOException {
    algorithm_ = new UTF8String(in);
    pubKeyBlob_ = new BinaryString(in);
    }

  protected String toStringData(String separator) {
    return new StringBuilder(super.toStringData(separator))
            .append(separator).append("Algorithm: ").append(algorithm_)
            .append(separator).append("Public Key Blob Length: ").append(pubKeyBlob_.length())
            .toString();
    }
  }
