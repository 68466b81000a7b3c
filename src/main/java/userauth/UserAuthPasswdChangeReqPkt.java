/*
 * Reads the server's password change request: a prompt string and then a language tag, in that
 * wire order. Neither field has a getter, so they appear only in the debug string.
 */
package userauth;

import arch.UTF8String;

import java.io.IOException;
import java.io.InputStream;

import trans.InputPkt;

public class UserAuthPasswdChangeReqPkt extends InputPkt {
  private UTF8String prompt;
  private UTF8String language;

  public UserAuthPasswdChangeReqPkt(byte[] ba) throws IOException {
    super(ba);
    }

  protected void readFrom(InputStream in) throws IOException {
    prompt = new UTF8String(in);
    language = new UTF8String(in);
    }

  protected String toStringData(String sep) {
    return new StringBuilder(super.toStringData(sep))
            .append(sep).append("Prompt: ").append(prompt)
            .append(sep).append("Language tag: ").append(language)
            .toString();
    }
  }
