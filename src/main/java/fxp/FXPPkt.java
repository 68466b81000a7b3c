/*
 * Channel data packet for this subsystem, made with a block size and recipient channel.
 */
package fxp;

import arch.Uint32;

import connect.ChanDataPkt;

/**
 * <code>FXPPkt</code>
 */
public class FXPPkt extends ChanDataPkt {
  public FXPPkt(int blocksize, Uint32 recipientChannel) {
    super(blocksize, recipientChannel);
  }
}
