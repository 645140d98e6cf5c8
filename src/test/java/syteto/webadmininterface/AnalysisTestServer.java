package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import syteto.utils.Base64Encoder;
import syteto.utils.HttpTestURL;
import syteto.utils.LogVector;
import syteto.utils.OsDataCollection;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.PerformanceDataTickExtension;

/**
 * Test helper: a web server for the analysis pages (no licence key), and results written
 * through the data model and loaded the way the GUI loads them.
 */
class AnalysisTestServer
{
	static final String W = "/syteto/webadmininterface/";
	static int port;

	static synchronized void start() throws Exception
	{
		if (port == 0)
			port = new TestHttpd(null, null).port;
	}

	static HttpTestURL call(String path)
	{
		HttpTestURL url = new HttpTestURL("http", "127.0.0.1", port, "GET " + path + " HTTP/1.0\r\n\r\n", null, 30, new Integer(200), null, new LogVector());
		url.execute();
		return url;
	}

	/**
	 * writes a result of one page with one URL: ten passed calls and the failed calls
	 */
	static File writeResult(int users, int failures) throws Exception
	{
		PerformanceData data = new PerformanceData("shop test", "", users, 60, 30, 1, PerformanceDataTickExtension.EXT_TYPE_TIMES_HEADERS_CONTENTS, 11, new String[] {"127.0.0.1:" + port});
		PerformanceDataRecord page = new PerformanceDataRecord(PerformanceDataRecord.DATA_TYPE_PAGE, "Page 1");
		PerformanceDataRecord url = new PerformanceDataRecord(PerformanceDataRecord.DATA_TYPE_URL, "GET http://127.0.0.1:" + port + "/shop/index.html");
		data.addPerformanceDataRecord(page);
		data.addPerformanceDataRecord(url);
		for (int i = 0; i < 10; i++)
		{
			HttpTestURL passed = call(W + "PopupAnalyseLoadtestWeblet");
			url.addPassedCall(10 * users + i, 500, 0, new PerformanceDataTickExtension(data.getPercentileUrlSamplingRateAddOption(), passed));
			page.addPassedCall(10 * users + i, 500, 1000, null);
			data.addPassedLoop(10 * users + i, 500);
			data.addExchangedBytes(600);
			data.addSnapshot(users, 1);
			Thread.sleep(2);
		}
		String[] contents = {
			"Content-Type: text/xml\r\n\r\n<a><b>1</b></a>",
			"Content-Type: application/x-www-form-urlencoded\r\n\r\nname=shop&item=42",
			"Content-Type: multipart/form-data; boundary=XyZ\r\n\r\n--XyZ\r\nContent-Disposition: form-data; name=\"f\"\r\nContent-Type: image/gif\r\n\r\n\u0000\u0001GIF\r\n--XyZ--\r\n"};
		for (int i = 0; i < failures; i++)
		{
			String[] request = contents[i % contents.length].split("\r\n\r\n", 2);
			LogVector log = new LogVector();
			HttpTestURL failed = new HttpTestURL("http", "127.0.0.1", port, "POST /shop/missing HTTP/1.0\r\n" + request[0] + "\r\nContent-Length: " + request[1].length() + "\r\n\r\n", request[1].getBytes("ISO-8859-1"), 30, new Integer(200), null, log);
			failed.execute();
			url.addFailedCall(new PerformanceDataRecordFailureInfo(data, failed, failed.getErrorTypeString(), log, new Object[0]));
			page.addFailedCall(null);
			data.addFailedLoop();
		}
		OsDataCollection host = new OsDataCollection("dbhost");
		for (int i = 0; i < 3; i++)
			host.addSample(data.getStartDate() + i * 10, 20 + 30 * i, 100 * i, (512 - 100 * i) * 1024L * 1024L);
		data.addOsDataCollection(host);
		data.addSnapshot(0, 0);
		data.markTestEnd();
		File file = File.createTempFile("result" + users + "u", ".prxres");
		file.deleteOnExit();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		data.writeObject(out);
		out.close();
		return file;
	}

	/**
	 * writes a result of one URL with one failed call whose call data is missing, to a file whose
	 * name has no dot
	 */
	static File writeResultWithoutCallData() throws Exception
	{
		PerformanceData data = new PerformanceData("no call data", "", 1, 60, 30, 1, PerformanceDataTickExtension.EXT_TYPE_TIMES_HEADERS_CONTENTS, 11, new String[] {"127.0.0.1:" + port});
		PerformanceDataRecord url = new PerformanceDataRecord(PerformanceDataRecord.DATA_TYPE_URL, "GET http://127.0.0.1:" + port + "/shop/index.html");
		data.addPerformanceDataRecord(url);
		url.addFailedCall(new PerformanceDataRecordFailureInfo(data, null, "timeout", new LogVector(), new Object[0]));
		data.addFailedLoop();
		data.markTestEnd();
		File file = File.createTempFile("nocall", "");
		file.deleteOnExit();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		data.writeObject(out);
		out.close();
		return file;
	}

	/**
	 * loads the file through the result list page
	 * @return the page
	 */
	static String load(File file) throws Exception
	{
		return get(W + "PopupAnalyseLoadtestWeblet?loadFileB64=" + Base64Encoder.encodeForCGI(file.getPath()));
	}

	/**
	 * @return the key of the last loaded result
	 */
	static String lastKey()
	{
		AnalyseLoadtestResultCacheItem[] items = AnalyseLoadtestResultCache.getCache();
		return items[items.length - 1].getKey();
	}

	static HttpURLConnection open(String path) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setInstanceFollowRedirects(false);
		return c;
	}

	static byte[] bytes(HttpURLConnection c) throws Exception
	{
		assertEquals(c.getURL().toString(), 200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}

	static String get(String path) throws Exception
	{
		return new String(bytes(open(path)), "ISO-8859-1");
	}
}
