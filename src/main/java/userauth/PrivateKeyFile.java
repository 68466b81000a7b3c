/*
 * Loads a PuTTY version-2 key file and signs SSH authentication data with the private key it
 * holds. The constructor reads the file through loadPuttyFile, which collects the header fields
 * and base64 sections, passes the private section through decryptPrivateKey and then calls
 * parseKeys to split both blobs into per-algorithm number fields. signData rebuilds a JCA private
 * key from those numbers on every call and wraps the signature in the SSH name-plus-blob layout.
 * All state is set during construction and not changed afterwards, so the getters and signData
 * assume a successful load.
 */
package userauth;

import arch.BinaryString;
import arch.UTF8String;
import arch.Uint32;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import util.AppException;
import util.Base64;

public class PrivateKeyFile {
  /**
   * Key type taken from the file header, such as ssh-rsa; signData picks its branch by exact
   * comparison with this value.
   */
  private String algorithm_ = null;
  /**
   * Decoded base64 sections of the file; the private one holds the plaintext after decryption.
   */
  private byte[] publicKeyBlob_ = null;
  private byte[] privateKeyBlob_ = null;
  
  /**
   * Filled by parseKeys only for ssh-rsa: e and n come from the public blob.
   */
  private byte[] nBytes_ = null;
  private byte[] eBytes_ = null;
  
  /**
   * dBytes_ is the RSA value read from the private blob, while pBytes_ and qBytes_ are DSA
   * parameters set together with the three fields below; fields of the other algorithm stay null.
   */
  private byte[] dBytes_ = null;
  private byte[] qBytes_ = null;
  private byte[] pBytes_ = null;

  private byte[] gBytes_ = null;
  private byte[] yBytes_ = null;
  private byte[] xBytes_ = null;

  /**
   * passphrase may be null when the file's Encryption is none; any load failure throws, so a
   * constructed instance holds parsed keys.
   */
  public PrivateKeyFile(String filePath, String passphrase) throws IOException, AppException, GeneralSecurityException {
    File file = new File(filePath);
    if (!file.exists()) {
      throw new AppException("Key file does not exist.");
      }
    loadPuttyFile(file, passphrase);
    }
  
  public String getAlgorithm() {
    return algorithm_;
    }
  
  public byte[] getPublicKeyBlob() {
    return publicKeyBlob_;
    }
  
  public byte[] signData(byte[] data) throws IOException {
    try {
      if (algorithm_.equals("ssh-rsa")) {
        // The key is rebuilt from modulus and private exponent only; SSH mpints are two's
        // complement big-endian, which this BigInteger constructor expects, so a leading zero byte
        // keeps the value positive.
        RSAPrivateKeySpec privatekey = new RSAPrivateKeySpec(new BigInteger(nBytes_), new BigInteger(dBytes_));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(privatekey);
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data);
        byte[] sig = signature.sign();
        // The result is the SSH signature encoding: the algorithm name as a string followed by the
        // raw signature as a string.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        new UTF8String(algorithm_).writeTo(baos);
        new BinaryString(sig).writeTo(baos);
        return baos.toByteArray();
        }
      else if (algorithm_.equals("ssh-dss")) {
        DSAPrivateKeySpec privatekey = new DSAPrivateKeySpec(new BigInteger(xBytes_), new BigInteger(pBytes_), new BigInteger(qBytes_), new BigInteger(gBytes_));
        PrivateKey key = KeyFactory.getInstance("DSA").generatePrivate(privatekey);
        Signature signature = Signature.getInstance("SHA1withDSA");
        signature.initSign(key);
        signature.update(data);
        byte[] sig = signature.sign();
        // The JCA returns a DER SEQUENCE of two INTEGERs, each a 0x02 tag, a one-byte length and
        // the value, so offset 3 is the length of r; this reading assumes every length fits in one
        // byte.
        int index = 3;
        byte[] r = new byte[sig[index++] & 0xFF];
        System.arraycopy(sig, index, r, 0, r.length);
        // Skips r and then the INTEGER tag of s, landing on the length byte of s.
        index += r.length + 1;
        byte[] s = new byte[sig[index++] & 0xFF];
        System.arraycopy(sig, index, s, 0, s.length);
        System.out.println("Signature: " + bytesToHexString(sig));
        // SSH carries r and s in exactly 20 bytes each: a 21-byte value with a sign-padding zero
        // keeps its last 20 bytes, and a shorter one is right-aligned after leading zeros, so a
        // 19-byte r fills offsets 1 to 19.
        sig = new byte[40];
        if (r.length >= 20) {
          System.arraycopy(r, r.length - 20, sig, 0, 20);
          }
        else {
          System.arraycopy(r, 0, sig, 20 - r.length, r.length);
          }
        if (s.length >= 20) {
          System.arraycopy(s, s.length - 20, sig, 20, 20);
          }
        else {
          System.arraycopy(s, 0, sig, 40 - s.length, s.length);
          }
        System.out.println("Signature: " + bytesToHexString(sig));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        new UTF8String(algorithm_).writeTo(baos);
        new BinaryString(sig).writeTo(baos);
        return baos.toByteArray();
        }
      }
    catch (IOException e) {
      throw e;
      }
    catch (Exception e) {
      throw new IOException("Unable to sign data.", e);
      }
    // Reached only when the header named neither ssh-rsa nor ssh-dss.
    throw new IOException("Unsupported key algorithm: " + algorithm_);
    }
  
  private void loadPuttyFile(File file, String passphrase) throws IOException, AppException, GeneralSecurityException {
    BufferedReader reader = null;
    String encryption = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      
      String line;
      // Each scan skips lines until the wanted header, so unknown lines in between are ignored,
      // but the headers must come in this order because a header placed earlier is never seen
      // again.
      for (line = reader.readLine(); (line != null) && !line.startsWith("PuTTY-User-Key-File-2:"); line = reader.readLine()) ;
      
      if (line == null) {
        throw new AppException("Unexpected file format.");
        }
      // 22 is the length of the "PuTTY-User-Key-File-2:" prefix; the trimmed rest is the key type.
      algorithm_ = line.substring(22).trim();
      
      for (line = reader.readLine(); (line != null) && !line.startsWith("Encryption:"); line = reader.readLine()) ;
       
      if (line == null) {
        throw new AppException("Could not determine encryption of key file.");
        }
      // 11 is the length of "Encryption:".
      encryption = line.substring(11).trim();      
      
      for (line = reader.readLine(); (line != null) && !line.startsWith("Public-Lines:"); line = reader.readLine()) ;
       
      if (line == null) {
        throw new AppException("Could not locate public portion of key file.");
        }
      // 13 is the length of "Public-Lines:"; a non-numeric count throws NumberFormatException
      // rather than AppException.
      int count = Integer.parseInt(line.substring(13).trim());
      StringBuilder builder = new StringBuilder();
      // Lines are joined with no separators before base64 decoding; a file that ends before count
      // lines is rejected.
      for (int i = 0; i < count; i++) {
        line = reader.readLine();
        if (line == null) {
          throw new AppException("Public key is incomplete in key file.");
          }
        builder.append(line);        
        }
      publicKeyBlob_ = Base64.decodeBase64(builder.toString());
      
      for (line = reader.readLine(); (line != null) && !line.startsWith("Private-Lines:"); line = reader.readLine()) ;
       
      if (line == null) {
        throw new AppException("Could not locate private portion of key file.");
        }
      // 14 is the length of "Private-Lines:"; the builder is cleared so the public text is not
      // decoded again.
      count = Integer.parseInt(line.substring(14).trim());
      builder.setLength(0);
      for (int i = 0; i < count; i++) {
        line = reader.readLine();
        if (line == null) {
          throw new AppException("Private key is incomplete in key file.");
          }
        builder.append(line);        
        }
      byte[] privateKeyEncrypted = Base64.decodeBase64(builder.toString());
      privateKeyBlob_ = decryptPrivateKey(encryption, privateKeyEncrypted, passphrase);
      
      parseKeys();
      }
    finally {
      // The reader is closed on every path, including the format errors thrown above.
      if (reader != null) {
        reader.close();
        }
      }
    }
  
  private byte[] decryptPrivateKey(String encryptionType, byte[] encryptedData, String passphrase) throws AppException, GeneralSecurityException, IOException {
    // Unencrypted data is returned as is, and the passphrase is ignored.
    if (encryptionType.equalsIgnoreCase("none")) {
      return encryptedData;
      }
    if (passphrase == null) {
      throw new AppException("Passphrase not provided for encrypted key file.");
      }
    if (encryptionType.equalsIgnoreCase("aes256-cbc")) {
      // The key is SHA-1 over the counter from Uint32.toByteArray followed by the passphrase
      // bytes, for counters 0 and 1; the two 20-byte digests give 40 bytes, of which the first 32
      // form the AES-256 key, and digest() resets md between rounds.
      byte[] keydata = new byte[32];
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      for (int i = 0; i <= 1; ++i) {
        md.update(Uint32.toByteArray(i));
        md.update(UTF8String.getBytes(passphrase));
        baos.write(md.digest());
        }
      byte[] temp = baos.toByteArray();
      System.arraycopy(temp, 0, keydata, 0, keydata.length);

      SecretKeySpec keyspec = new SecretKeySpec(keydata, "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      // The IV is all zeros and no padding is removed, so the encrypted section must be a whole
      // number of 16-byte blocks or doFinal throws.
      cipher.init(Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(new byte[16]));
      byte[] out = cipher.doFinal(encryptedData);
      if (Uint32.longValue(out) > out.length - 4) { // a wrong passphrase leaves no valid first length
        // This failure is an IOException, unlike the AppException for a missing passphrase.
        throw new IOException("Passphrase does not decrypt the key file.");
        }
      return out;
      }
    else {
      // Only none and aes256-cbc are accepted, both compared without regard to case.
      throw new AppException("Unrecognized encryption type in private key file.");
      }
    }
  
  private void parseKeys() throws IOException, AppException {
    ByteArrayInputStream bais = new ByteArrayInputStream(publicKeyBlob_);
    // The algorithm is read from the start of the public blob, not from the header line.
    String algorithm = new UTF8String(bais).toString();
    if (algorithm.equalsIgnoreCase("ssh-rsa")) {
      // RSA public blobs hold the exponent before the modulus; only the first field of the private
      // blob is read.
      eBytes_ = new BinaryString(bais).getByteArray();
      nBytes_ = new BinaryString(bais).getByteArray();
      bais = new ByteArrayInputStream(privateKeyBlob_);
      dBytes_ = new BinaryString(bais).getByteArray();
      }
    else if (algorithm.equalsIgnoreCase("ssh-dss")) {
      // DSA public blobs hold p, q, g and y in that order; x is the first field of the private
      // blob.
      pBytes_ = new BinaryString(bais).getByteArray();
      qBytes_ = new BinaryString(bais).getByteArray();
      gBytes_ = new BinaryString(bais).getByteArray();
      yBytes_ = new BinaryString(bais).getByteArray();
      bais = new ByteArrayInputStream(privateKeyBlob_);
      xBytes_ = new BinaryString(bais).getByteArray();
      }
    else {
      throw new AppException("Unexpected algorithm in public key block.");
      }
    }
  
  /**
   * Two lowercase hex digits per byte: masking with 0xFF removes the sign and the added zero keeps
   * the width, so 0x0A gives "0a" and -1 gives "ff".
   */
  public static String bytesToHexString(byte[] data) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < data.length; ++i) {
      int val = data[i] & 0xFF;
      if (val < 16) {
        builder.append('0');
        }
      builder.append(Integer.toHexString(val));
      }
    return builder.toString();
    }
  }
