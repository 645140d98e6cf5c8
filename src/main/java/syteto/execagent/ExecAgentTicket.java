package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

/**
  * An exec agent licence ticket: the limits an issuer grants to an exec agent (ticket file
  * ExecAgentTicket.dat) or to the jobs of a service provider's client (sent by the GUI in the
  * connection header). The issuer signs the ticket data with its private key; the signature is
  * checked with the issuer's public key.
  * <p>
  * Wire form (writeObject): the version string, then the fields in the order of the getters
  * below, then (if included) the signature. The signed data are the bytes of the wire form
  * without the signature. The ticket file holds the wire form with the signature as Base64 text.
  */
public class ExecAgentTicket {
  private int ticketNumber = -1;
  private int ticketType = -1;
  private int maxMajorPrxVersion = 0;
  private int maxMinorPrxVersion = 0;
  private boolean restrictTicketStartDate = false;
  private int ticketStartDay = 0;
  private int ticketStartMonth = 0;  // 0 = January
  private int ticketStartYear = 0;
  private boolean restrictTicketEndDate = false;
  private int ticketEndDay = 0;
  private int ticketEndMonth = 0;  // 0 = January
  private int ticketEndYear = 0;
  private String execAgentIpOrHost = "";  // "" = any host
  private int execAgentPort = -1;  // -1 = any port
  private String execAgentClusterName = "";
  private String ticketServiceProvider = "";
  private int ticketFlags = 0;
  private int maxUsers = -1;  // -1 = unlimited
  private int maxTestDuration = 0;  // seconds; -1 = unlimited, 0 = default
  private float maxCumulatedTraffic = -1f;  // MB
  /**
   * Null until the ticket is read with its signature or setTicketSignature is called;
   * signatureValid returns false while it is null.
   */
  private String ticketSignature = null;  // Base64

  public ExecAgentTicket() {
  }

  /**
   * The codes are the values of ticketType; any other gives e.g. "unknown (7)".
   */
  public static String ticketTypeToShortString(int ticketType) {
    switch (ticketType) {
      case 1: return "exec agent";
      case 2: return "load test";
      case 3: return "service provider client";
      case 4: return "service provider";
    }
    return "unknown (" + ticketType + ")";
  }

  /** reads a ticket file: the wire form with signature, as Base64 text
    */
  public void readFromB64File(File file) throws IOException {
    // The whole file is read into memory at once.
    byte[] data = new byte[(int)file.length()];
    DataInputStream in = new DataInputStream(new FileInputStream(file));
    try {
      in.readFully(data);
    }
    finally {
      in.close();
    }
    byte[] ticketData;
    try {
      // The MIME decoder skips line breaks inside the Base64 text, so the file may be wrapped.
      // ISO-8859-1 maps each byte to one char.
      ticketData = java.util.Base64.getMimeDecoder().decode(new String(data, "ISO-8859-1").trim());
    }
    catch (IllegalArgumentException e) {
      throw new IOException("ticket file is not Base64 text: " + e.getMessage());
    }
    try {
      // Parsing errors come out as RuntimeExceptions and are turned into IOExceptions, so callers
      // handle one exception type.
      readObject(new DataInputStream(new ByteArrayInputStream(ticketData)), true);
    }
    catch (RuntimeException e) {
      throw new IOException("ticket data not valid: " + e);
    }
  }

  /** true if the signature is the one of the issuer whose public key is given: Base64 ('$', '.', '@'
    * in place of '+', '/', '=') of a serialized RSA public key object with the fields e and n
    */
  public boolean signatureValid(String encodedPubKey) throws Exception {
    if (ticketSignature == null) {
      return false;
    }
    // This restores standard Base64 from the key's alphabet, e.g. "ab$c.d@" becomes "ab+c/d=".
    byte[] keyData = java.util.Base64.getDecoder().decode(encodedPubKey.replace('$', '+').replace('.', '/').replace('@', '='));
    ObjectInputStream keyIn = new ObjectInputStream(new ByteArrayInputStream(keyData)) {
      protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass desc = super.readClassDescriptor();
        // The key was serialized as a class ending in ".RSAPublicKeyCryptix". Its descriptor is
        // replaced by that of IssuerPublicKey, so e and n are read without that class; this holds
        // only while the stream holds just the fields e and n.
        return desc.getName().endsWith(".RSAPublicKeyCryptix") ? ObjectStreamClass.lookup(IssuerPublicKey.class) : desc;
      }
    };
    IssuerPublicKey key = (IssuerPublicKey)keyIn.readObject();
    Signature verifier = Signature.getInstance("SHA256withRSA");
    // RSAPublicKeySpec takes the modulus n first, then the exponent e.
    verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.n, key.e)));
    ByteArrayOutputStream signedData = new ByteArrayOutputStream();
    // The signed bytes are rebuilt from the fields, so any change to the order or encoding in
    // writeObject makes every issued signature fail.
    writeObject(new DataOutputStream(signedData), false);
    verifier.update(signedData.toByteArray());
    // The signature uses the standard Base64 alphabet, unlike the key.
    return verifier.verify(java.util.Base64.getDecoder().decode(ticketSignature));
  }

  public void writeObject(DataOutputStream out, boolean withSignature) throws IOException {
    // The version string comes first; readObject rejects any other value.
    ObjectTransfer.writeObjectString(out, "V4.2-A");
    out.writeInt(ticketNumber);
    out.writeInt(ticketType);
    out.writeInt(maxMajorPrxVersion);
    out.writeInt(maxMinorPrxVersion);
    out.writeBoolean(restrictTicketStartDate);
    out.writeInt(ticketStartDay);
    out.writeInt(ticketStartMonth);
    out.writeInt(ticketStartYear);
    out.writeBoolean(restrictTicketEndDate);
    out.writeInt(ticketEndDay);
    out.writeInt(ticketEndMonth);
    out.writeInt(ticketEndYear);
    ObjectTransfer.writeObjectString(out, execAgentIpOrHost);
    out.writeInt(execAgentPort);
    ObjectTransfer.writeObjectString(out, execAgentClusterName);
    ObjectTransfer.writeObjectString(out, ticketServiceProvider);
    out.writeInt(ticketFlags);
    out.writeInt(maxUsers);
    out.writeInt(maxTestDuration);
    out.writeFloat(maxCumulatedTraffic);
    // Pass false for the bytes to sign or verify, and true for the ticket file and for transfer.
    if (withSignature) {
      ObjectTransfer.writeObjectString(out, ticketSignature);
    }
    // Flushes the underlying stream, so a buffered target holds all bytes when this returns.
    out.flush();
  }

  public void readObject(DataInputStream in, boolean withSignature) throws IOException {
    String version = ObjectTransfer.readObjectString(in);
    if (!"V4.2-A".equals(version)) {
      throw new IOException("not an exec agent ticket of V4.2-A");
    }
    ticketNumber = in.readInt();
    ticketType = in.readInt();
    maxMajorPrxVersion = in.readInt();
    maxMinorPrxVersion = in.readInt();
    restrictTicketStartDate = in.readBoolean();
    ticketStartDay = in.readInt();
    ticketStartMonth = in.readInt();
    ticketStartYear = in.readInt();
    restrictTicketEndDate = in.readBoolean();
    ticketEndDay = in.readInt();
    ticketEndMonth = in.readInt();
    ticketEndYear = in.readInt();
    execAgentIpOrHost = ObjectTransfer.readObjectString(in);
    execAgentPort = in.readInt();
    execAgentClusterName = ObjectTransfer.readObjectString(in);
    ticketServiceProvider = ObjectTransfer.readObjectString(in);
    ticketFlags = in.readInt();
    maxUsers = in.readInt();
    maxTestDuration = in.readInt();
    maxCumulatedTraffic = in.readFloat();
    if (withSignature) {
      ticketSignature = ObjectTransfer.readObjectString(in);
    }
    // A null host becomes "", which means any host; the other strings are kept as read.
    if (execAgentIpOrHost == null) {
      execAgentIpOrHost = "";
    }
  }

  /** sets the signature that came apart from the ticket data (start job command)
    */
  void setTicketSignature(String ticketSignature) {
    this.ticketSignature = ticketSignature;
  }

  public String getTicketSignature() {
    return ticketSignature;
  }

  public int getTicketNumber() {
    return ticketNumber;
  }

  public int getTicketType() {
    return ticketType;
  }

  public int getMaxMajorPrxVersion() {
    return maxMajorPrxVersion;
  }

  public int getMaxMinorPrxVersion() {
    return maxMinorPrxVersion;
  }

  public boolean hasRestrictTicketStartDate() {
    return restrictTicketStartDate;
  }

  public int getTicketStartDay() {
    return ticketStartDay;
  }

  public int getTicketStartMonth() {
    return ticketStartMonth;
  }

  public int getTicketStartYear() {
    return ticketStartYear;
  }

  public boolean hasRestrictTicketEndDate() {
    return restrictTicketEndDate;
  }

  public int getTicketEndDay() {
    return ticketEndDay;
  }

  public int getTicketEndMonth() {
    return ticketEndMonth;
  }

  public int getTicketEndYear() {
    return ticketEndYear;
  }

  public String getExecAgentIpOrHost() {
    return execAgentIpOrHost;
  }

  public int getExecAgentPort() {
    return execAgentPort;
  }

  public String getExecAgentClusterName() {
    return execAgentClusterName;
  }

  public String getTicketServiceProvider() {
    return ticketServiceProvider;
  }

  /**
   * True if any bit of flag is set, so a mask of several flags tests for any one of them.
   */
  public boolean hasTicketFlag(int flag) {
    return (ticketFlags & flag) != 0;
  }

  public int getMaxUsers() {
    return maxUsers;
  }

  public int getMaxTestDuration() {
    return maxTestDuration;
  }

  public float getMaxCumulatedTraffic() {
    return maxCumulatedTraffic;
  }

  /** the fields of the issuer's serialized RSA public key
    */
  private static class IssuerPublicKey implements Serializable {
    /**
     * Serialization matches fields by name, so these must stay e and n.
     */
    BigInteger e;
    BigInteger n;
  }
}
