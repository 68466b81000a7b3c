/*
 * Builds the SSH user authentication request for either the password or the public key method and
 * serializes it. Each constructor fixes the method name and the connection service name, and
 * writeTo later picks its encoding by comparing that method name. For public key requests with a
 * session identifier it assembles the data to be signed alongside the fields sent, asks
 * PrivateKeyFile to sign it and appends the result.
 */
package userauth;

import arch.BinaryString;
import arch.Bool;
import arch.MsgID;
import arch.UTF8String;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import trans.OutputPkt;
import trans.ServiceName;

public class UserAuthRequestPkt extends OutputPkt {
  private UTF8String  userName_;
  private UTF8String  serviceName_;
  private UTF8String  methodName_;
  private Bool chgPassword_;
  private Bool signature_;
  private char[] password_ = null;
  private char[] newPassword_ = null;
  private PrivateKeyFile keyFile_ = null;
  private byte[] sessionID_ = null;
  
  /**
   * newPassword is kept by reference, so writeTo overwrites the caller's array; null means no
   * password change.
   */
  public UserAuthRequestPkt(String userName, 
                            String password, 
                            char[] newPassword) {
    
    super(MsgID.USERAUTH_REQUEST);
    
    this.userName_    = new UTF8String(userName);
    this.serviceName_ = ServiceName.SSH_CONNECTION.valueOf();
    this.methodName_  = MethodName.PASSWORD.valueOf();
    
    this.password_ = password.toCharArray();

    boolean chgPW = (newPassword != null);
    this.chgPassword_ = new Bool(chgPW);
    if (chgPW) {
      this.newPassword_ = newPassword;
      }
    }
  
  public UserAuthRequestPkt(String userName, PrivateKeyFile privateKeyFile, byte[] sessionID) {
    super(MsgID.USERAUTH_REQUEST);
    
    this.userName_    = new UTF8String(userName);
    this.serviceName_ = ServiceName.SSH_CONNECTION.valueOf();
    this.methodName_  = MethodName.PUBLICKEY.valueOf();
    // A null session identifier gives an unsigned request that only asks whether the key is
    // acceptable.
    this.signature_   = new Bool(sessionID != null);
    this.keyFile_     = privateKeyFile;
    this.sessionID_   = sessionID;
    }
  
  /**
   * Passwords are never printed, only whether they are set.
   */
  protected String toStringData(String sep) {
    if (keyFile_ == null) {
      return new StringBuilder(super.toStringData(sep))
              .append(sep).append("User name: ").append(userName_)
              .append(sep).append("Service name: ").append(serviceName_)
              .append(sep).append("Method name: ").append(methodName_)
              .append(sep).append("Change password: ").append(chgPassword_)
              .append(sep).append("Password: ").append(password_ != null ? "set" : "\"not specified\"")
              .append(sep).append("New Password: ").append(newPassword_ != null ? "set" : "\"not specified\"")
              .append("\r\n")
              .toString();
      }
    else {
      return new StringBuilder(super.toStringData(sep))
              .append(sep).append("User name: ").append(userName_)
              .append(sep).append("Service name: ").append(serviceName_)
              .append(sep).append("Method name: ").append(methodName_)
              .append(sep).append("Signature: ").append(signature_)
              .append(sep).append("Algorithm: ").append(keyFile_.getAlgorithm()) 
              .append("\r\n")
              .toString();
      }
    }

  @Override
  protected void writeTo(OutputStream out) throws IOException {

    super.writeTo(out);

    userName_.writeTo(out);
    serviceName_.writeTo(out);
    methodName_.writeTo(out);

    // Password method: change flag, current password, and the new password only when the flag is
    // true.
    if (methodName_.equals(MethodName.PASSWORD.valueOf())) {
      chgPassword_.writeTo(out);
      UTF8String pw = new UTF8String(password_);
      pw.writeTo(out);
      // The temporary string and the char arrays are wiped after writing, so a second writeTo
      // would send X characters instead of the passwords.
      pw.clear();
      Arrays.fill(password_, 'X');
      if (chgPassword_.booleanValue()) {
        pw = new UTF8String(newPassword_);
        pw.writeTo(out);
        pw.clear();
        Arrays.fill(newPassword_, 'X');
        }
    }
    else { // public key
      ByteArrayOutputStream baos = null;
      // Signing needs both a key file and a session identifier; otherwise the flag goes out false
      // and no signature follows.
      boolean isSigned = (keyFile_ != null) && (sessionID_ != null);
      if (isSigned) {
        // The signed block repeats, in order, the session identifier, message id, user, service
        // and method name, then the flag, algorithm and key blob also written to out.
        baos = new ByteArrayOutputStream();
        if (sessionID_ != null) {
          BinaryString ssid = new BinaryString(sessionID_);
          ssid.writeTo(baos);
          }
        MsgID.USERAUTH_REQUEST.writeTo(baos);
        this.userName_.writeTo(baos);
        this.serviceName_.writeTo(baos);
        this.methodName_.writeTo(baos);
        }
      Bool signatureIncluded = new Bool(isSigned);
      signatureIncluded.writeTo(out);
      UTF8String algName = new UTF8String(keyFile_.getAlgorithm());
      BinaryString pubKeyBlob = new BinaryString(keyFile_.getPublicKeyBlob());
      algName.writeTo(out);
      pubKeyBlob.writeTo(out);
      if (isSigned) {
        signatureIncluded.writeTo(baos);
        algName.writeTo(baos);
        pubKeyBlob.writeTo(baos);
        byte[] datablock = baos.toByteArray();
        // signData returns the algorithm-and-signature encoding, which is wrapped once more as a
        // string.
        byte[] signature = keyFile_.signData(datablock);
        BinaryString sigblock = new BinaryString(signature);
        sigblock.writeTo(out);
        }
      }
    }
    
  }
