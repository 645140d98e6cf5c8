/*
 * Holds the criteria used to judge an HTTP response: expected MIME type and status code, an
 * optional alternate status code, and one content check selected by testMethod (a search string, a
 * size with deviation, or none). An instance is filled from a recorded response, which chooses a
 * string or size check heuristically, or from a URL import item, or it is created empty and set up
 * through the setters and apply methods. writeObject and readObject persist the fields in a fixed
 * order behind a format tag, and readObject skips fields that older tags did not contain.
 */
package syteto.proxysniffer;

import syteto.generator.ContentStringMap;
import syteto.generator.ContentStringResult;
import syteto.generator.ContentStringSelector;
import syteto.utils.URLImportReaderURLItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HttpContentTest {

	/**
	 * Values for testMethod; testMethodToString maps each one to a label.
	 */
	public static final int CONTENT_TEST_UNDEFINED	= -1;
	public static final int CONTENT_TEST_HEURISTIC	= 0;
	public static final int CONTENT_TEST_STRING		= 1;
	public static final int CONTENT_TEST_SIZE		= 2;
	public static final int CONTENT_TEST_NONE		= 3;
	
	public static final int DEFAULT_SIZE_DEVIATION = 5;
	
	public static final int TEST_STRING_OP_OR	= 1;
	public static final int TEST_STRING_OP_AND	= 2;
	
	public static final int FAILURE_ACTION_NONE			= 1;
	public static final int FAILURE_ACTION_NEXT_LOOP	= 2;
	
	/**
	 * The recorded MIME type and status, kept beside the test values, which the setters can later
	 * change.
	 */
	private String originalMimeType = null;
	private Integer originalHttpStatusCode = null;
	private String testMimeType = null;
	private Integer testHttpStatusCode = null;
	private Integer alternateHttpStatusCode = null;
	/**
	 * Starts undefined; each constructor except the no-argument one sets a concrete method.
	 */
	private int testMethod = CONTENT_TEST_UNDEFINED;
	private int testSizeDeviation = DEFAULT_SIZE_DEVIATION;
	/**
	 * Set from the response length, the import item or applySizeTest. applySizeTest leaves it
	 * unchanged when given a variable name.
	 */
	private long testSizeSize = 0;
	private String testSizeVarName = null;
	private String testString = "";
	/**
	 * Chooses how testString and testString2 are combined; only OR and AND constants are defined
	 * here.
	 */
	private int testStringOp1 = TEST_STRING_OP_OR;
	private String testString2 = "";
	private int failureAction = FAILURE_ACTION_NEXT_LOOP;

	public HttpContentTest() {
		super();
	}
	
	public HttpContentTest(HttpResponse response) {
		super();
		originalMimeType = response.getContentType();
		originalHttpStatusCode = new Integer(response.getStatus());
		// testMimeType must be set before applyHeuristicTest runs, because the heuristic reads it
		// to skip CSS and JavaScript content.
		testMimeType = response.getContentType();
		testHttpStatusCode = new Integer(response.getStatus());
		// Set before the heuristic because the heuristic never changes it, so a fallback size test
		// relies on this length.
		testSizeSize = response.getContentLength();
		applyHeuristicTest(response);
		failureAction = FAILURE_ACTION_NEXT_LOOP;
	}
	
	public HttpContentTest(URLImportReaderURLItem urlItem) {
		super();
		int orgSc = urlItem.getHttpStatusCode();
		// A status of -1 means none was given. The original code then falls back to 200, while the
		// test code stays null.
		if (orgSc == -1) {
			orgSc = 200;
		}
		originalHttpStatusCode = new Integer(orgSc);
		if (urlItem.getHttpStatusCode() != -1) {
			testHttpStatusCode = new Integer(urlItem.getHttpStatusCode());
		}
		originalMimeType = null;
		if (urlItem.getResponseContentType() != null) {
			originalMimeType = new String(urlItem.getResponseContentType().toLowerCase());
			testMimeType = originalMimeType;
		}
		// Each later check overrides the earlier one, so a test string beats a size. An item with
		// both gets CONTENT_TEST_STRING, while testSizeSize and the deviation remain set from the
		// size.
		testMethod = CONTENT_TEST_NONE;
		if (urlItem.getResponseContentSize() != -1) {
			testMethod = CONTENT_TEST_SIZE;
			testSizeSize = urlItem.getResponseContentSize();
			testSizeDeviation = urlItem.getResponseContentSizeDeviation();
		}
		if (urlItem.getResponseContentTestString() != null) {
			testMethod = CONTENT_TEST_STRING;
			testString = new String(urlItem.getResponseContentTestString());
		}
	}
	
	public String getOriginalMimeType() {
		return originalMimeType;
	}

	public Integer getOriginalHttpStatusCode() {
		return originalHttpStatusCode;
	}

	public String getTestMimeType() {
		return testMimeType;
	}

	public void setTestMimeType(String testMimeType) {
		if (testMimeType == null) {
			this.testMimeType = null;
			return;
		}
		this.testMimeType = new String(testMimeType);
	}

	public Integer getTestHttpStatusCode() {
		return testHttpStatusCode;
	}

	public Integer getAlternateHttpStatusCode() {
		return alternateHttpStatusCode;
	}

	public void setTestHttpStatusCode(Integer httpStatusCode) {
		if (httpStatusCode == null) {
			this.testHttpStatusCode = null;
			return;
		}
		this.testHttpStatusCode = new Integer(httpStatusCode.intValue());
	}
	
	public void setAlternateHttpStatusCode(Integer httpStatusCode) {
		if (httpStatusCode == null) {
			this.alternateHttpStatusCode = null;
			return;
		}
		this.alternateHttpStatusCode = new Integer(httpStatusCode.intValue());
	}
	
	public int getTestMethod() {
		return testMethod;
	}

	public int getTestSizeDeviation() {
		return testSizeDeviation;
	}

	public long getTestSizeSize() {
		return testSizeSize;
	}

	public String getTestSizeVarName() {
		return testSizeVarName;
	}

	public String getTestString() {
		return testString;
	}

	public void setTestString(String testString) {
		// The argument must not be null, because new String(null) throws a NullPointerException;
		// the same holds for setTestString2 and applyStringTest.
		this.testString = new String(testString);
	}

	public int getTestStringOp1() {
		return testStringOp1;
	}

	public void setTestStringOp1(int testStringOp1) {
		this.testStringOp1 = testStringOp1;
	}

	public String getTestString2() {
		return testString2;
	}

	public void setTestString2(String testString2) {
		this.testString2 = new String(testString2);
	}

	public void applyNoTest() {
		testMethod = CONTENT_TEST_NONE;
	}
	
	public void applySizeTest(int sizeDeviation) {
		testMethod = CONTENT_TEST_SIZE;
		testSizeDeviation = sizeDeviation;
	}
	
	public void applySizeTest(int sizeDeviation, String varIdOrSize) {
		testMethod = CONTENT_TEST_SIZE;
		testSizeDeviation = sizeDeviation;
		if (varIdOrSize != null) {
			String txt = varIdOrSize.trim();
			// A value such as {$len} names a variable: the two-character prefix and the closing
			// brace are cut off, which gives len, and testSizeSize is left as it was. Any other
			// value is parsed as a number, so " 1200 " trims to 1200.
			if (txt.startsWith("{$") && txt.endsWith("}")) {
				testSizeVarName = txt.substring(2, txt.length()-1);
			} else {
				try {
					testSizeSize = Long.valueOf(txt);
					testSizeVarName = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public void applyStringTest(String testString, int operator1, String testString2) {
		testMethod = CONTENT_TEST_STRING;
		this.testString = new String(testString);
		this.testStringOp1 = operator1;
		this.testString2 = new String(testString2);
	}
	
	public void applyHeuristicTest(HttpResponse response) {
		
		//check if we found suitable substrings inside the content
		boolean usesStringTest = false;
		// Only ASCII content is scanned, and only if it is not typed as CSS or JavaScript; a null
		// MIME type counts as eligible. CSS is matched exactly, ignoring case, and JavaScript by
		// substring, so application/x-javascript is also skipped.
		if (response.isAsciiContent()) {
			if (testMimeType == null || 
					(!testMimeType.equalsIgnoreCase("TEXT/CSS") && 
					testMimeType.toLowerCase().indexOf("javascript") < 0)) {
				// Token strings from the content are deduplicated and passed to
				// ContentStringSelector; a non-null decision becomes the test string.
				ContentStringMap csm = new ContentStringMap();
				csm.add(response.getContentString());
				csm.removeDuplicated();
				ContentStringResult[] strings = csm.getTokenStrings();
				if (strings != null) {
					ContentStringSelector css = new ContentStringSelector(strings);
					String contentString = css.getDecision();
					if (contentString!=null) {
						//store substring as test string
						usesStringTest = true;
						testMethod = CONTENT_TEST_STRING;
						testString = new String(contentString);
						testSizeDeviation = DEFAULT_SIZE_DEVIATION;
					}
				}
			}
		}
		
		// Falls back to a size test whenever no string was chosen, including for non-ASCII
		// content. testSizeSize is not touched here, so it must already hold the expected length.
		if (!usesStringTest) {
			//use content-size approach instead
			testMethod = CONTENT_TEST_SIZE;
			testSizeDeviation = DEFAULT_SIZE_DEVIATION;
		}
		
	}
	
	public static String testMethodToString(int testMethod) {
		switch(testMethod) {
		case CONTENT_TEST_UNDEFINED:
			return "undefined";
		case CONTENT_TEST_HEURISTIC:
			return "heuristic";
		case CONTENT_TEST_STRING:
			return "test string";
		case CONTENT_TEST_SIZE:
			return "test size";
		case CONTENT_TEST_NONE:
			return "no test";
		}
		// Codes not listed above return null.
		return null;
	}
	
	/**
	 * @return the failureAction
	 */
	public int getFailureAction() {
		return failureAction;
	}

	/**
	 * @param failureAction the failureAction to set
	 */
	public void setFailureAction(int failureAction) {
		this.failureAction = failureAction;
	}

	/** 
	 * Write this object to the output stream
	 */
	public void writeObject(DataOutputStream dout) throws IOException {
		// The format tag comes first. readObject compares it to decide which later fields exist,
		// so the field order here must match readObject exactly.
		ObjectTransfer.writeObjectString(dout, "V4.2-A");
		ObjectTransfer.writeObjectString(dout, originalMimeType);
		ObjectTransfer.writeObjectInteger(dout, originalHttpStatusCode);
		ObjectTransfer.writeObjectString(dout, testMimeType);
		ObjectTransfer.writeObjectInteger(dout, testHttpStatusCode);
		ObjectTransfer.writeObjectInteger(dout, alternateHttpStatusCode);
		dout.writeInt(testMethod);
		dout.writeInt(testSizeDeviation);
		dout.writeLong(testSizeSize);
		ObjectTransfer.writeObjectString(dout, testSizeVarName);
		ObjectTransfer.writeObjectString(dout, testString);
		dout.writeInt(testStringOp1);
		ObjectTransfer.writeObjectString(dout, testString2);
		dout.writeInt(failureAction);
	}

	/**
	 * Read the object from the input stream
	 */
	public void readObject(DataInputStream din) throws IOException {
		String uid = ObjectTransfer.readObjectString(din);
		// Tags are compared as strings, character by character: V4.2-A ranks above V4.0-N because
		// '2' > '0', so every gated field is read. Fields skipped for an older tag keep the values
		// they had before the call.
		if (uid.compareTo("V4.0-N") >= 0) {
			originalMimeType = ObjectTransfer.readObjectString(din);
			originalHttpStatusCode = ObjectTransfer.readObjectInteger(din);
		}
		testMimeType = ObjectTransfer.readObjectString(din);
		testHttpStatusCode = ObjectTransfer.readObjectInteger(din);
		if (uid.compareTo("V4.1-F") >= 0) {
			alternateHttpStatusCode = ObjectTransfer.readObjectInteger(din);
		}
		testMethod = din.readInt();
		testSizeDeviation = din.readInt();
		testSizeSize = din.readLong();
		testSizeVarName = ObjectTransfer.readObjectString(din);
		testString = ObjectTransfer.readObjectString(din);
		if (uid.compareTo("V4.0-M") >= 0) {
			testStringOp1 = din.readInt();
			testString2 = ObjectTransfer.readObjectString(din);
		}
		if (uid.compareTo("V4.0-N") >= 0) {
			failureAction = din.readInt();
		}
	}
	
	public void readObjectOldPre38F(DataInputStream din, HttpResponse httpResponse) throws IOException {
		// old data format, the test size is taken from the response
		testMimeType = ObjectTransfer.readObjectString(din);
		// No format tag is read. The stream starts directly with the MIME type and status, and it
		// holds only these five fields.
		testHttpStatusCode = ObjectTransfer.readObjectInteger(din);
		testMethod = din.readInt();
		testSizeDeviation = din.readInt();
		testSizeSize = httpResponse.getContentLength();
		testSizeVarName = null;
		testString = ObjectTransfer.readObjectString(din);
	}

}
