/*
 * Derives key material of any requested length with SHA-1 from the shared secret K, the exchange
 * hash H and the session id. The first block hashes K, H, a one-byte letter and the session id.
 * Further blocks hash K, H and all output built so far, until len bytes are filled.
 */
package trans;

import arch.MPInt;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KeyGen {
    private MessageDigest hash;
    private byte[] K;
    private byte[] H;
    private byte[] session_id;

    public KeyGen(MPInt K, byte[] H, byte[] session_id) throws IOException {
        try {
            hash = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            //should not happen
            throw new IOException(e.getMessage());
        }
        this.K = K.toByteArray();
        this.H = H;
        this.session_id = session_id;
    }

    /**
     * Example with 20-byte SHA-1 digests and len 50: the first block fills bytes 0–19. With 30
     * bytes left, the next digest fills 20–39. The last digest's first 10 bytes fill 40–49 and the
     * loop breaks. With len 16 the else branch keeps the first 16 bytes.
     */
    public byte[] getKey(char c, int len) {
        byte[] out = new byte[len];
        byte[] temp;
        hash.update(K);
        hash.update(H);
        // Only the low byte of c is hashed.
        hash.update((byte)c);
        hash.update(session_id);
        // digest() resets the shared MessageDigest, so each block and each call start from a clean
        // state.
        temp = hash.digest();
        if(temp.length < len) {
            System.arraycopy(temp, 0, out, 0, temp.length);
            int pos = temp.length;
            while(pos < len) {
                hash.update(K);
                hash.update(H);
                // Extension blocks hash the output so far in place of the letter and the session
                // id.
                hash.update(out, 0, pos);
                temp = hash.digest();
                if((len - pos) <= temp.length) {
                    System.arraycopy(temp, 0, out, pos, out.length - pos);
                    break;
                }
                else {
                    System.arraycopy(temp, 0, out, pos, temp.length);
                }
                pos += temp.length;
            }
        }
        else {
            System.arraycopy(temp, 0, out, 0, out.length);
        }
        return out;
    }
}
