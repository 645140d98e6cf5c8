/*
 * Finds and checks a license key file, collecting progress messages in the inherited log.
 * readKeyFromFile looks for the key file in the user home directory, the working directory, the
 * parent of java.home and then the classpath. It reads the first line into a Key and applies
 * format, host binding, expiration, product id and version checks in that order. The first check
 * that fails records its code in keyErr and ends the search. validate stores the outcome and can
 * dump the log and exit the JVM, and main runs the check once and prints the log.
 */
package syteto.keymanager.common;

import syteto.utils.LogVector;
import syteto.utils.ZoneTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;

public class TestKey extends LogVector
{
    private static final String FILE_SEP = java.lang.System.getProperty("file.separator");
    public static final String KEY_FILE = "prxsniff.key";

    // error codes
    public static final int KEY_ERR_NO_VALID_KEY                     = 0;
    public static final int KEY_ERR_FILE_NOT_FOUND                   = 1;
    public static final int KEY_ERR_INVALID_KEY_FILE                 = 2;
    public static final int KEY_ERR_INVALID_KEY_FORMAT               = 3;
    public static final int KEY_ERR_INVALID_IP_OR_HOSTNAME           = 4;
    public static final int KEY_ERR_DATE_EXPIRED                     = 5;
    public static final int KEY_ERR_INVALID_PRODUCT                  = 6;
    public static final int KEY_ERR_INVALID_PRODUCT_VERSION          = 7;
    public static final int KEY_ERR_EVALUATION_PERIOD_EXCEEDED       = 8;

    // member data
    private String  keyString  = null;
    private Key     key        = null;
    private boolean keyIsValid = false;
    /**
     * Each failing check overwrites this with its code; a successful read leaves it as it was.
     */
    private int     keyErr     = KEY_ERR_NO_VALID_KEY;

    // methods
    /**
    * Searches, reads and checks the license key file
    * @param hasAdminKeyForm not evaluated
    * @return true for approved, false for error
    */
    private boolean readKeyFromFile(boolean hasAdminKeyForm)
    {   // read key file
     log("search GUI license key file \"" + KEY_FILE + "\" ...");
     String pathName = java.lang.System.getProperty("user.home") + FILE_SEP + KEY_FILE;
     log("try " + pathName + " ...");
     File keyFile = new File(pathName);
     if(!keyFile.exists())
     {keyFile = null;
      pathName = java.lang.System.getProperty("user.dir") + FILE_SEP + KEY_FILE;
      log("try " + pathName + " ...");
      keyFile = new File(pathName);
      if(!keyFile.exists())
      {keyFile = null;
       String javaHomePath = java.lang.System.getProperty("java.home");
       if(javaHomePath != null)
       {File javaHomeDirFile = new File(javaHomePath);
        // The parent of java.home is used, so for a java.home of /opt/jre the candidate becomes
        // /opt/prxsniff.key.
        javaHomeDirFile = javaHomeDirFile.getParentFile();
        if(javaHomeDirFile != null)
        {pathName = javaHomeDirFile.getPath() + FILE_SEP + KEY_FILE;
         log("try " + pathName + " ...");
         keyFile = new File(pathName);
         if(!keyFile.exists()) keyFile = null;
        }
       }
       if(keyFile == null)
       {log("try top directories of CLASSPATH --> " + KEY_FILE + " ...");
        java.lang.ClassLoader loader = ClassLoader.getSystemClassLoader();
        // The system class loader finds the file only at the top of a classpath entry, since the
        // name has no package path.
        java.net.URL myURL = loader.getResource(KEY_FILE);
        if (myURL == null)
        {log("... key file \"" + KEY_FILE + "\" not found");
         keyErr = KEY_ERR_FILE_NOT_FOUND;
         return false;
        }
        // The resource URL's file part is percent-encoded, so it is decoded before being used as a
        // filesystem path; a resource inside a jar yields a path that exists() rejects.
        pathName = java.net.URLDecoder.decode(myURL.getFile());
        log("try CLASSPATH file " + pathName + " ...");
        keyFile = new File(pathName);
        if(!keyFile.exists())
        {log("... key file \"" + KEY_FILE + "\" not found");
         keyErr = KEY_ERR_FILE_NOT_FOUND;
         return false;
        }
       }
      }
     }
     if(keyFile == null)
     {log("... key file \"" + KEY_FILE + "\" not found");
      keyErr = KEY_ERR_FILE_NOT_FOUND;
      return false;
     }
     log("... key file \"" + KEY_FILE + "\" found");
     
     // read key from file
     BufferedReader reader = null;
     try
     {reader = new BufferedReader(new FileReader(keyFile));
      // Only the first line counts; an empty file yields null, which is then passed to the Key
      // constructor.
      keyString = reader.readLine();
      reader.close(); reader = null;
     }
     catch(Exception e)
     {String excp = "" + e;
      log(excp);
      keyErr = KEY_ERR_INVALID_KEY_FILE;
      return false;
     }
     // The key text is masked in the log, and a missing key shows as null.
     log("license key = " + (keyString == null ? null : "********"));
     
    // create key object
     try{key = new Key(keyString);}
     catch(Exception e)
     {log("invalid GUI license key format");
      keyErr = KEY_ERR_INVALID_KEY_FORMAT;
      return false;
     }
     if (!key.isFormalValid()){
      log("invalid GUI license key");
      keyErr = KEY_ERR_INVALID_KEY_FORMAT;
      return false;
     }
     
    // check 'bound' property key
     if(key.isBoundToHost())
     {log("key bound to ip-address or host. check now ...");
      try
      {InetAddress inetAddr = InetAddress.getLocalHost();
       String ip = inetAddr.getHostAddress();
       String hostname = inetAddr.getHostName();
       // A bound key passes if either the local IP address or the local host name matches; a
       // failed local host lookup counts as a mismatch.
       if((key.matchToHost(ip) == false) && (key.matchToHost(hostname) == false))
       {log("GUI license key not valid for TCP/IP address \"" + ip + "\" or host \"" + hostname + "\"");
        keyErr = KEY_ERR_INVALID_IP_OR_HOSTNAME;
        return false;
       }
      }
      catch(Exception e)
      {String excp = "" + e;
       log(excp);
       keyErr = KEY_ERR_INVALID_IP_OR_HOSTNAME;
       return false;
      }
      log("... key for TCP/IP address or host ok");
     }
     
    // check key expiration date
     if(key.neverExpires() == false)
     {log("check key expiration date ...");
      int expiration_year = key.getExpYear();
      int expiration_month = key.getExpMonth();
      int expiration_day = key.getExpDay();
      java.util.GregorianCalendar gregorianCalendar = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(),ZoneTime.getDefaultTimeZone());
      int Y = gregorianCalendar.get(java.util.GregorianCalendar.YEAR);
      int M = gregorianCalendar.get(java.util.GregorianCalendar.MONTH); //0-11
      int D = gregorianCalendar.get(java.util.GregorianCalendar.DAY_OF_MONTH); //1-31
      // Year, month and day are compared in that order, so any later year fails at once and month
      // and day only matter when the higher fields are equal.
      if(Y > expiration_year)
      {log("GUI license key date expired");
       keyErr = KEY_ERR_DATE_EXPIRED;
       return false;
      }
      if(expiration_year == Y)
      {if(M > expiration_month)
       {log("GUI license key date expired");
        keyErr = KEY_ERR_DATE_EXPIRED;
        return false;
       }
      }
      if((expiration_year == Y) && (expiration_month == M))
      {if(D > expiration_day)
       {log("GUI license key date expired");
        keyErr = KEY_ERR_DATE_EXPIRED;
        return false;
       }
      }
      // This check is reached only after the key has passed the expiration comparison, so a clock
      // set far back still fails.
      if(Y < 2006) // implausible system date
      {log("GUI license key date expired");
       keyErr = KEY_ERR_DATE_EXPIRED;
       return false;
      }
      log("... ok, key not expired");
     }
      
     // product code Proxy Sniffer
     if(key.getProductId() != 1)
     {log("GUI license key not valid for product \"Proxy Sniffer\"");
      keyErr = KEY_ERR_INVALID_PRODUCT;
      return false;
     }
     
     // version number
     log("check key for Proxy Sniffer version " + "V4.2-A" + " ...");
     int dot, myMajor, mi;
     try
     {dot   = "V4.2-A".indexOf(".");
      myMajor = Integer.valueOf("" + "V4.2-A".charAt(dot-1));
      mi = Integer.valueOf("" + "V4.2-A".charAt(dot+1));
     }
     catch(Exception e)
     {String excp = "" + e;
      log(excp);
      keyErr = KEY_ERR_INVALID_KEY_FORMAT;
      return false;
     }
     // A higher major version fails outright, and the minor version is compared only when the
     // majors are equal, so a key whose maximum is 5.0 accepts 4.2.
     if(myMajor > key.getMaxMajorVersion())
     {log("GUI license key not valid for Proxy Sniffer version " + myMajor + ".*");
      keyErr = KEY_ERR_INVALID_PRODUCT_VERSION;
      return false;
     }
     if((myMajor == key.getMaxMajorVersion()) && (mi > key.getMaxMinorVersion()))
     {log("GUI license key not valid for Proxy Sniffer version " + myMajor + "." + mi);
      keyErr = KEY_ERR_INVALID_PRODUCT_VERSION;
      return false;
     }
     log("... key for Proxy Sniffer version ok");
     
   
     return true;
    }
    
    /**
    * Validates the license key
    * @param exitOnError true, if job shall be stopped, if error. false, if no stop.
    * @param hasAdminKeyForm passed to the key file check
    * @return true for approved, false for error
    */
    public boolean validate(boolean exitOnError,boolean hasAdminKeyForm)
    {keyIsValid = readKeyFromFile(hasAdminKeyForm);
     if(!keyIsValid)
     {if(exitOnError)
      {dumpLog(System.out);
       // The log is dumped first because the process ends here, and it holds the only record of
       // which check failed.
       java.lang.System.exit(-1);
      }
     }
     return keyIsValid;
    }
    
    // accessors
    public boolean isValid() {return keyIsValid;}
    public int getKeyErr() {return keyErr;} 
    public Key getKey() {return key;}
    public String getKeyString() {return keyString;}
    
    // static methods
    public static void main(String[] args)
    {TestKey keyValidator = new TestKey();
     boolean isValid = keyValidator.readKeyFromFile(true);
     keyValidator.dumpLog(java.lang.System.out);
     java.lang.System.out.println("result = " + isValid);
    }
}
