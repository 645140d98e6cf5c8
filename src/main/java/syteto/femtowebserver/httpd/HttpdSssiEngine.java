/*
 * Expands server-side include commands embedded in a resource's bytes. Each "<!-- @...-->" comment
 * is parsed into a class name and string arguments. The class bytes are read from the system class
 * path and defined through a new HttpdSssiClassLoader. If that class or one of its superclasses
 * directly declares HttpdSssiInterface, the string its execute returns is spliced into the output.
 * execute walks the buffer once, collecting kept text and generated output as byte chunks in a
 * Vector and joining them at the end. A comment with a second '@' right after "<!-- @" is hidden
 * and dropped from the output; any other comment is kept and followed by the result and a done
 * marker.
 */
package syteto.femtowebserver.httpd;

import syteto.femtowebserver.lib.Stdout;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

class HttpdSssiEngine{

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Resolved lazily by initCompareClasses and shared by all instances: isSssiClass compares
	 * against the first, and the superclass walk in execute stops at the second.
	 */
	private static Class httpdSssiInterfaceClass = null;
	private static Class objectClass = null;

	private HttpRequest httpRequest = null;

	private byte[] resourceData = null;

	private HttpdProperties httpdProperties = null;

	private static final byte[] SSSI_START_PATTERN = "<!-- @".getBytes();
	private static final byte[] SSSI_END_PATTERN = "-->".getBytes();

	/**
	 * Appended only after the output of a visible command, so the kept comment and this marker
	 * bracket the generated text.
	 */
	private static final byte[] SSSI_EXEC_END_COMMENT = "<!-- [sssi done] -->".getBytes();

	HttpdSssiEngine(HttpRequest httpRequest, byte[] resourceData, HttpdProperties httpdProperties){
		this.httpRequest = httpRequest;
		this.resourceData = resourceData;

		this.httpdProperties = httpdProperties;
	}

	/**
	* run all sssi implementations
	*
	* @exception Exception (sssi errors)
	*/
	byte[] execute() throws Exception{
		// Returns the original array itself when there is no start marker, or no end marker after
		// it; otherwise returns a new array assembled from the chunks in cv.
		boolean logging = (Stdout.getLogStream() != null);
		int pno;
		int cependi;
		boolean hiddenSssi;

		String sssicls;
		byte[] sssicb;
		Vector cv = new Vector();

		// start
		pno = binaryIndex(resourceData, 0, SSSI_START_PATTERN);

		// no sssi?
		if (pno == -1){
			return resourceData;
		}

		// scan close
		cependi = binaryIndex(resourceData, pno + SSSI_START_PATTERN.length, SSSI_END_PATTERN);

		// no close?
		if (cependi == -1){
			return resourceData;
		}

		// Example: in "ab<!-- @X -->" pno is 2 and the end search starts at 8, finding "-->" at
		// 10. The byte at 8 is 'X', not '@', so the command is visible.
		hiddenSssi = isHiddenComment(pno);

		// add everything before first sssi (a visible sssi comment is kept)
		if (hiddenSssi == false){
			// Visible: copy from 0 through the end of "-->", i.e. cependi+3 bytes (13 in the
			// example), so the command comment stays in the output. Hidden: copy only the pno
			// bytes before it.
			byte[] tcb = new byte[cependi + SSSI_END_PATTERN.length];
			System.arraycopy(resourceData, 0, tcb, 0, cependi + SSSI_END_PATTERN.length);
			cv.addElement(tcb);
		} else {
			byte[] tcb = new byte[pno];
			System.arraycopy(resourceData, 0, tcb, 0, pno);
			cv.addElement(tcb);
		}

		boolean sssi_sections_loop = true;
		while (sssi_sections_loop == true){

			// extract sssi command string
			int cmdLength = cependi - pno - SSSI_START_PATTERN.length;
			// cmdLength is the gap between the markers; in the example 10-2-6 = 2 bytes, "X "
			// trimmed to "X".
			sssicb = new byte[cmdLength];
			System.arraycopy(resourceData, pno + SSSI_START_PATTERN.length, sssicb, 0, cmdLength);
			sssicls = new String(sssicb);
			sssicls = sssicls.trim();

			// parse sssi command string
			String[] args = sssiParser(sssicls);

			// sssi command error ?
			if (args == null){
				// The parser returns null only when the command has no non-whitespace token; an
				// error comment takes the command's place and scanning continues.
				Stdout.log("# " + httpRequest.getRequest() + ": *** error: unable to extract unknown ssci class name");
				cv.addElement("<!-- [sssi error: unable to extract sssi class name] -->".getBytes());
			} else {
				// class name
				sssicls = args[0];
				if (hiddenSssi == true){
					// A hidden command string starts with the second '@', which the parser keeps
					// as part of the name, so it is dropped here: "@Clock" becomes "Clock".
					sssicls = sssicls.substring(1);
				}

				// execute
				Stdout.log("# " + httpRequest.getRequest() + ": executing sssi " + sssicls);

				// Tokens after the name become the include's arguments; the array stays empty when
				// there is no argument list.
				String[] sssiArg = new String[0];

				if (args.length > 1){
					sssiArg = new String[args.length - 1];
					for (int argi = 1; argi< args.length; argi++){
						sssiArg[argi - 1] = args[argi];
						Stdout.log("# " + httpRequest.getRequest() + ": sssi arg[" + (argi - 1) + "] = \"" + sssiArg[argi - 1] + "\"");
					}
				}

				// Resource path built from the dotted name, e.g. "pkg.Clock" becomes
				// "pkg/Clock.class", then looked up through the system class loader.
				String sssiClassFile = sssicls.replace('.', '/');
				if (sssiClassFile.endsWith(".class") == false){
					sssiClassFile += ".class";
				}

				byte[] ccb;
				BufferedInputStream cis = null;
				// A read failure closes the stream and is rethrown as ClassNotFoundException
				// naming the class and request, which ends execute.
				try{
					cis = new BufferedInputStream(ClassLoader.getSystemClassLoader().getResourceAsStream(sssiClassFile));
					ccb = loadResource(cis);
					try{
						cis.close();
					} catch (Exception e2){
						// ignore
					}
				} catch (IOException ioe){
					if (cis != null){
						try{
							cis.close();
						} catch (Exception e2){
							// ignore
						}
					}
					throw new ClassNotFoundException(sssiClassFile.replace('/', '.') + " (" + httpRequest.getRequest() + ")");
				}

				Class execClass;
				HttpdSssiClassLoader cl = null;
				try {
					// Each command gets its own loader instance; a NoClassDefFoundError while
					// defining the bytes is rethrown as ClassNotFoundException with a
					// wrong-package hint.
					cl = new HttpdSssiClassLoader();
					execClass = cl.defineClass(sssicls, ccb);
				} catch (NoClassDefFoundError err){
					throw new ClassNotFoundException("" + err + " wrong package ?");
				}

				// sssi or not ?
				initCompareClasses();
				boolean sssiClass = false;
				int saveTypeLoop = 0;
				Class cls = execClass;
				// Walks at most 20 levels up the superclass chain and stops at Object. The class
				// is accepted if any visited class directly declares the interface; interfaces
				// inherited through other interfaces are not checked.
				while ((cls != null) && (++saveTypeLoop <= 20) && (cls.equals(objectClass) == false)){
					// sssi class or not ?
					if (isSssiClass(cls) == true){
						sssiClass = true;
						break;
					}
					cls = cls.getSuperclass();
				}

				// sssi class found ?
				if (sssiClass == false){
					// A class that is not an include is never instantiated; an error comment takes
					// its place and the page is still produced.
					String errTxt = "sssi error: class " + sssicls + " is not a sssi";
					if (logging){
						Stdout.log("# ... *** " + errTxt + " ***");
					} else {
						System.out.println("*** " + errTxt + " ***");
					}
					cv.addElement(("<!-- [" + errTxt + "] -->").getBytes());
				} else {
					// A new instance is created for each command, and its string result is encoded
					// with the platform default charset.
					cv.addElement((((HttpdSssiInterface)execClass.newInstance()).execute(sssiArg, httpRequest, httpdProperties)).getBytes());
					if (hiddenSssi == false){
						cv.addElement(SSSI_EXEC_END_COMMENT);
					}
				}
			}

			// Remembers the end marker of the command just handled, so the text after it can be
			// copied once the next command is located.
			int lastEndi = cependi;

			// scan start of next sssi
			pno = binaryIndex(resourceData, lastEndi + SSSI_END_PATTERN.length, SSSI_START_PATTERN);

			// more sssi ?
			sssi_sections_loop = (pno >= 0);
			// Reset so the tail copy never uses the previous flag. A start marker without an end
			// marker ends the loop, and that marker is copied as plain text.
			hiddenSssi = false;
			if (sssi_sections_loop == true){
				cependi = binaryIndex(resourceData, pno + SSSI_START_PATTERN.length, SSSI_END_PATTERN);
				sssi_sections_loop = (cependi >= 0);
				hiddenSssi = isHiddenComment(pno);
			}

			if (sssi_sections_loop == false){
				// add all what is left
				byte[] tcb = new byte[resourceData.length - lastEndi - SSSI_END_PATTERN.length];
				System.arraycopy(resourceData, lastEndi + SSSI_END_PATTERN.length, tcb, 0, resourceData.length - lastEndi - SSSI_END_PATTERN.length);
				cv.addElement(tcb);
			} else {
				// add everything up to the next sssi (a visible sssi comment is kept)
				int tcbLength;
				// Visible next command: copy from after the previous "-->" through the next "-->"
				// (cependi - lastEndi bytes), keeping that comment. Hidden: copy only up to pno,
				// so the comment is dropped.
				if (hiddenSssi == false){
					tcbLength = cependi - lastEndi;
				} else {
					tcbLength = pno - lastEndi - SSSI_END_PATTERN.length;
				}
				byte[] tcb = new byte[tcbLength];
				System.arraycopy(resourceData, lastEndi + SSSI_END_PATTERN.length, tcb, 0, tcbLength);
				cv.addElement(tcb);
			}
		}

		// calculate total new sssi expanded resource data size
		int newSize = 0;
		// Two passes: first sum the chunk lengths, then copy the chunks in order into one array.
		for (int j = 0; j < cv.size(); j++){
			newSize += ((byte[])cv.elementAt(j)).length;
		}

		byte[] wb = new byte[newSize];
		int pos = 0;
		for (int j = 0; j < cv.size(); j++){
			byte[] cb = (byte[])cv.elementAt(j);
			System.arraycopy(cb, 0, wb, pos, cb.length);
			pos += cb.length;
		}

		return wb;
	}

	/**
	* make sure static ojects are ready
	*
	* @exception ClassNotFoundException
	*/
	private synchronized void initCompareClasses() throws ClassNotFoundException{
		// Loaded once through the system class loader and kept in static fields; later calls do
		// nothing.
		if (httpdSssiInterfaceClass == null){
			httpdSssiInterfaceClass = ClassLoader.getSystemClassLoader().loadClass("syteto.femtowebserver.httpd.HttpdSssiInterface");
		}

		if (objectClass == null){
			objectClass = ClassLoader.getSystemClassLoader().loadClass("java.lang.Object");
		}
	}

	/**
	 * Checks only the interfaces cls itself declares, using Class equality with the system-loaded
	 * interface, so the include must resolve HttpdSssiInterface to that same Class object.
	 */
	private boolean isSssiClass(Class cls){
		Class[] cs = cls.getInterfaces();
		for (int i = 0; i < cs.length; i++){
			if (cs[i].equals(httpdSssiInterfaceClass)){
				return true;
			}
		}
		return false;
	}

	private static int binaryIndex(byte[] bin, int offset, byte[] bs){
		int i;
		if (offset > (bin.length - bs.length)){
			return -1;
		}
		for (i = offset; i <= (bin.length - bs.length); i++){
			for(int j = 0; j < bs.length; j++){
				if (bin[i + j] != bs[j]){
					break;
				} else {
					if (j == bs.length-1){
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	* interface method parser: min1(), max4(a, b, c), min2(\"a b\", c)
	*
	* @param pc (parser context)
	* @return parsed args ("min2", "a b", "c")<br><br>("max4", "a", "b", "c")<br><br>("min1")<br>null: parser error
	*/
	private static String[] sssiParser(String pc){
		Vector args = new Vector();
		String argValue = null;
		String cfp = null;

		// Delimiters come back as tokens, so parentheses, commas, quotes and each whitespace
		// character arrive one at a time. Example: min2("a b", c) gives the result ("min2", "a b",
		// "c").
		StringTokenizer st = new StringTokenizer(pc, "(), \"\t\f\r\n", true);

		// method name
		while (st.hasMoreTokens()){
			String cp = st.nextToken();
			if (isSssiParserWhiteSpace(cp) == false){
				cfp = cp;
				break;
			}
		}

		String method;

		// eat (
		method = null;
		// Arguments are read only when the token right after the name is "("; "min2 (a)" has a
		// space there, so it yields just ("min2").
		if (st.hasMoreTokens()){
			method = st.nextToken();
		}

		// collect args
		if ((method != null) && (method.compareTo("(") == 0)){
			// loop through args
			while (st.hasMoreTokens()){
				method = st.nextToken();

				if (isSssiParserWhiteSpace(method) == true){
					continue;
				}

				// list end
				if (method.compareTo(")") == 0){
					break;
				}

				// " handling
				if (method.compareTo("\"") == 0){
					// Inside quotes, spaces and commas are kept while tab, form feed, CR and LF
					// are dropped. A quote preceded by a backslash replaces that backslash and is
					// kept, so "x\"y" gives x"y. An unterminated quote takes the rest of the
					// string.
					argValue = "";
					quote_loop:
					while (st.hasMoreTokens()){
						method = st.nextToken();
						if ((method.compareTo("\t") == 0) || (method.compareTo("\f") == 0) || (method.compareTo("\r") == 0) || (method.compareTo("\n") == 0)){
							continue;
						}
						if (method.compareTo("\"") == 0){
							if (argValue.endsWith("\\")){
								argValue = argValue.substring(0, argValue.length() - 1);
							} else {
								break quote_loop;
							}
						}
						argValue += method;
					}

					args.addElement(argValue);
				} else {
					args.addElement(method);
				}

				// After each argument, whitespace is skipped and any token other than "," ends the
				// list, as does ")" or running out of tokens.
				if (st.hasMoreTokens() == false){
					break;
				}

				// more args or end of list
				method = st.nextToken();
				while ((isSssiParserWhiteSpace(method) == true)&& st.hasMoreTokens()){
					method = st.nextToken();
				}

				if (method.compareTo(")") == 0){
					break;
				} else if (method.compareTo(",") != 0){
					break;
				}
			}
		}

		// no cmd ?
		if (cfp == null){
			// Only an empty or all-whitespace command string has no name.
			return null;
		}

		// cmd + args
		String[] ret = new String[args.size() + 1];
		ret[0] = cfp;
		for (int i = 0; i < args.size(); i++){
			ret[i + 1] = (String)args.elementAt(i);
		}

		return ret;
	}

	/**
	* check if string is whie space
	*
	* @param s (string to analyse)
	* @return true (white space)
	*/
	private static boolean isSssiParserWhiteSpace(String s){
		// space
		if (s.compareTo(" ") == 0){
			return true;
		}

		// tabulator
		if (s.compareTo("\t") == 0){
			return true;
		}

		// page feed
		if (s.compareTo("\f") == 0){
			return true;
		}

		// cr
		if (s.compareTo("\r") == 0){
			return true;
		}

		// lf
		if (s.compareTo("\n") == 0){
			return true;
		}

		return false;
	}

	/**
	* load resource data (used to load sssi class file)
	*
	* @param bis (data input stream)
	* @return byte[] resource data
	* @exception IOException
	*/
	static byte[] loadResource(BufferedInputStream bis) throws IOException{
		int size;
		byte[] wb;
		byte[] savebb;
		Vector bv = new Vector();
		Vector iv = new Vector();
		byte[] bb = new byte[BUFFER_SIZE];
		// Each buffer is stored with its byte count, so a fresh buffer is needed for the next
		// read, and a short read contributes only its count. Example: reads of 8192 and 1808 bytes
		// give a 10000-byte result.
		while ((size = bis.read(bb, 0, BUFFER_SIZE)) != -1){
			bv.addElement(bb);
			iv.addElement(new Integer(size));

			bb = new byte[BUFFER_SIZE];
		}

		size = 0;
		for (int i = 0; i < iv.size(); i++){
			size += ((Integer)iv.elementAt(i)).intValue();
		}

		// An empty stream yields a zero-length array.
		wb = new byte[size];

		int count = 0;
		for (int i = 0; i < bv.size(); i++){
			savebb = (byte[])bv.elementAt(i);
			System.arraycopy(savebb, 0, wb, count, ((Integer)iv.elementAt(i)).intValue());
			count += ((Integer)iv.elementAt(i)).intValue();
		}

		return wb;
	}

	/**
	* check if sssi comment is hidden or not !
	*
	* @param startIndex
	* @return true (hidden single comment)
	*/
	private boolean isHiddenComment(int startIndex){
		// Index startIndex+6 is the byte right after "<!-- @"; if it lies past the end of the
		// data, the comment counts as visible.
		if ((startIndex + 6) > (resourceData.length - 1)){
			return false;
		}

		if (resourceData[startIndex + 6] == (int)'@'){
			return true;
		}

		return false;
	}
}
