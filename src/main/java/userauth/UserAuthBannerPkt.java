/*
 * Reads an authentication banner message: the banner text followed by its language tag. Only the
 * text has a getter, while both appear in the debug string.
 */
package userauth;

import arch.UTF8String;

import java.io.IOException;
import java.io.InputStream;

import trans.InputPkt;

public class UserAuthBannerPkt extends InputPkt {
  private UTF8String banner;
  private UTF8String language;

  public UserAuthBannerPkt(byte[] ba) throws IOException {
    super(ba);
    }

  public UTF8String getBanner() {
    return banner;
    }
  
  /**
   * The reads must follow the wire order, banner first.
   */
  protected void readFrom(InputStream in) throws IOException {
    banner = new UTF8String(in);
    language = new UTF8String(in);
    }

  protected String toStringData(String sep) {
    return new StringBuilder(super.toStringData(sep))
            .append(sep).append("Banner: ").append(banner)
            .append(sep).append("Language Tag: ").append(language)
            .toString();
    }
  }
