/*
 * Builds, on selected calls, an HTML fragment that makes the browser load an image from the update
 * server. The image's query string carries the MD5 of the license key, the program version, the
 * local address, the host name, the OS name and the VM version, encoded twice with CGI-Base64.
 * Embedded script checks after five seconds whether that remote image has loaded; if it has, it
 * posts to the local CheckForUpdateWeblet, and if not it swaps in a local image. The static call
 * counter is shared by all instances, so the throttling counts calls across the whole process.
 * main reverses the encoding and prints the fields of a query string passed on the command line.
 */
package syteto.prxutils;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.MD5;
import syteto.utils.ParseUrlCgi;
import syteto.webadmininterface.WebAdmin;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;

/**
 *     Checks for an update.
 * <p>
 *     The generated HTML loads an update image from the update server. If the image
 *     could be loaded, a POST request is sent to the local CheckForUpdateWeblet.
 * <p>
 *     The query string of the image is the twice CGI-Base64-encoded form of:
 *     <pre>
 *     k=xxxx&amp;v=V4.2-A&amp;la=xxxx&amp;lh=xxxx&amp;os=xxxx&amp;jv=xxxx
 *     </pre>
 *     Meaning of the fields:
 *
 *     k  = MD5 Checksum of the license key.
 *     v  = Version of the program.
 *     la = Local IP address.
 *     lh = Local host name.
 *     os = Operating system name.
 *     jv = Java VM version.
 */
public class CheckForUpdate {

    Key k = null;

    /**
     * Starts at -1, so the first increment gives 0 and passes the modulo test. Output is produced
     * on calls 0, 12, 24 and so on. The counter is static and unsynchronized.
     */
    private static int callCount = -1;


    public CheckForUpdate(Key k) {
        this.k = k;

    }


    public String toHtml(HttpRequest req) throws IOException {

        callCount += 1;
        if ((callCount % 12) != 0) return ""; // only every 12th call

        // The check is skipped while the proxy reports record state 1. Each call opens a new
        // ProxyAdminNetCmd to the admin host and port held in WebAdmin's static fields.
        if ( (new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort)).getRecordState() == 1 ) return "" ;

        if ( k.isSslEnabled() == false) return "";



        StringWriter sw = new StringWriter(2048);
        PrintWriter out = new PrintWriter(sw);

        // getLocalHost can throw UnknownHostException, which is an IOException and so propagates
        // to the caller.
        InetAddress localAddress = InetAddress.getLocalHost();

        String localAddr = nullToBlank(localAddress.getHostAddress());
        String localHost = nullToBlank(localAddress.getHostName());
        String osName = nullToBlank(System.getProperty("os.name"));
        String vmVersion = nullToBlank(System.getProperty("java.vm.version"));

        // If the key or its string form is null, the field stays as a bare "k=" with an empty
        // value.
        String keyStringMD5 = "k=";

        if (k != null) {
            if (k.toString() != null) {
                MD5 md = new MD5(k.toString());
                md.calc();
                keyStringMD5 = keyStringMD5 + nullToBlank(md.toString());
            }
        }

        // The values are joined without URL escaping; only the Base64 encoding on the next line
        // wraps the whole string.
        String url = keyStringMD5 + "&v=" + "V4.2-A" + "&la=" + localAddr + "&lh=" + localHost + "&os=" + osName + "&jv=" + vmVersion;

        // The string is encoded twice, and main decodes twice to recover it.
        String baseBase64Encoded = Base64Encoder.encodeForCGI(Base64Encoder.encodeForCGI(url));

        out.println("<IMG NAME=\"testimage\" SRC=\"http://www.vendor.example/autoupdate/update.gif?"+baseBase64Encoded+"\" WIDTH=5 HEIGHT=1>");
        out.println("<IMG NAME=\"localimage\" SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=5 HEIGHT=1>");

        out.println("<script type=\"text/javascript\">");
        out.println("var xmlhttp");
        out.println("function loadXMLDoc()");
        out.println("{");
        out.println("  if (window.XMLHttpRequest)   // mozilla ");
        out.println("  {");
        out.println("    xmlhttp=new XMLHttpRequest(); ");
        out.println("    xmlhttp.onreadystatechange=xmlhttpChange; ");
        // The POST goes to the virtual host and port of the incoming request, so it reaches the
        // server that served the page; its body is always the fixed text 'abc'.
        out.println("    xmlhttp.open(\"POST\", \"http://"+req.getVirtualHost()+":"+req.getVirtualPort()+"/syteto/prxutils/CheckForUpdateWeblet\"  ,true); ");
        out.println("    xmlhttp.send('abc'); ");
        out.println("  }");
        out.println("  else if (window.ActiveXObject)  // msie ");
        out.println("  {");
        out.println("    xmlhttp=new ActiveXObject(\"Microsoft.XMLHTTP\"); ");
        out.println("    if (xmlhttp)");
        out.println("    {");
        out.println("      xmlhttp.onreadystatechange=xmlhttpChange; ");
        out.println("      xmlhttp.open(\"POST\", \"http://"+req.getVirtualHost()+":"+req.getVirtualPort()+"/syteto/prxutils/CheckForUpdateWeblet\"  ,true); ");
        out.println("      xmlhttp.send('abc'); ");
        out.println("    }");
        out.println("  }");
        out.println("}");
        out.println("");
        out.println("");
        out.println("function xmlhttpChange()");
        out.println("{");
        out.println("  if (xmlhttp.readyState==4)");
        out.println("  {");
        out.println("     if (xmlhttp.status==200)");
        out.println("     {");
        out.println("     }");
        out.println("  }");
        out.println("}");
        out.println("");
        out.println("function imgHere()");
        out.println("{");
        out.println("var cpyImg = new Image();");
        out.println("cpyImg.src = document.testimage.src;");
        // The copy has a nonzero width only if the browser decoded the remote image, so a failed
        // load gives width 0 and no POST is sent.
        out.println("if ((document.testimage.complete == true) && (cpyImg.width))");
        out.println("{");
        out.println("  loadXMLDoc();");
        out.println("}");
        out.println("else");
        out.println("{");
        out.println("  document.testimage.src = localimage.src;");
        out.println("}");
        out.println("}");
        // The check runs once, five seconds after the script is parsed, which gives the remote
        // image time to load.
        out.println("window.setTimeout(\"imgHere()\",5000);");
        out.println("</script>");

        out.flush();
        sw.flush();
        out.close();
        sw.close();

        // Closing a StringWriter has no effect, so its buffer can still be read after close.
        return sw.toString();

    }


    private static String nullToBlank(String s) {

        if (s == null) return "";
        return s;
    }

    /**
     * Expects the encoded query as the only argument; with no argument, args[0] throws. The
     * "/xxx?" prefix gives ParseUrlCgi a URL with a query string, and names and values are printed
     * in pairs by index.
     */
    public static void main(String[] args) {

        String s = Base64Decoder.decodeForCGI(Base64Decoder.decodeForCGI(args[0]));

        ParseUrlCgi parser = new ParseUrlCgi("/xxx?" + s);

        String[] names = parser.getParameterNames();
        String[] values = parser.getParameterValues();

        for (int i = 0; i < names.length; ++i) {
            System.out.println(names[i] + " = " + values[i]);
        }

    }

}
