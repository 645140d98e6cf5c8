package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Class where all recorded proxy events are cached. Always to be filled up
 * before calling in other methods.
 * 
 */
public class DisplayListCache {

	// stores the DisplayListCacheItems of
	// the whole recorded working session
	private Vector listCache = null;

	/**
	 * Items are kept in insertion order and every lookup below is a linear scan over that order.
	 * Several navigation methods treat list position, not display index value, as "next" and
	 * "previous".
	 */
	public DisplayListCache() {
		listCache = new Vector();
	}

	/**
	 * Stores the cache in the shared WebAdminHashtable.
	 */
	public void putToSession(HttpRequest httpRequest) {
		// The bare Vector is stored, not this object. Any instance that later calls getFromSession
		// works on the same Vector, so add and reloadCacheFromProxySniffer calls show up in every
		// holder.
		WebAdminHashtable.setAttribute("DisplayListCache".toString(),
				this.listCache);
	}

	/**
	 * Add one element to the cache
	 * 
	 */
	public void add(ProxyDataRecord pdr, int displayIndex, int loadTestIndex) {
		// The display index and load test index are stored as given. Duplicates are not rejected,
		// so the lookups by display index return the first match in list order.
		DisplayListCacheItem item = new DisplayListCacheItem(pdr, displayIndex,
				loadTestIndex);
		listCache.addElement(item);
	}

	/**
	 * get the element of the cache with the given display index
	 */
	public DisplayListCacheItem get(int recordIndex) {
		int i;
		DisplayListCacheItem item;
		// Returns the first item in list order with this display index, or null when there is
		// none.
		for (i = 0; i < listCache.size(); i++) {
			item = (DisplayListCacheItem) listCache.elementAt(i);
			if (item.getDisplayIndex() == recordIndex) {
				return item;
			}
		}
		return null;
	}

	/**
	 * This method reloads the records from the proxy sniffer. If one
	 * proxyDataRecord from the current cache can be found in the reloaded
	 * list, it will be updated. If not - it will be untouched.
	 */
	public void reloadCacheFromProxySniffer() throws IOException {
		int i;
		int j;
		Vector vars = null;
		DisplayListCacheItem item = null;
		DisplayListCacheItem itemNew = null;
		ProxyDataRecord pdr = null;
		long recordId;
		// The record vector is fetched before anything is changed. If that call throws an
		// IOException, the cache is left exactly as it was.
		ProxyAdminNetCmd dlc = new ProxyAdminNetCmd(
				WebAdmin.adminHost, WebAdmin.adminPort);

		// fetch the current records
		vars = dlc.getRecordVector();

		// update cache elements, if the reloaded record is available
		for (i = 0; i < listCache.size(); i++) {
			// List order, display index and load test index are kept. Only the record inside an
			// item is swapped, and only when a reloaded record has the same id. Items whose id is
			// missing from the reloaded list keep their old record.
			item = (DisplayListCacheItem) listCache.elementAt(i);
			recordId = item.getProxyDataRecord().getId();
			for (j = 0; j < vars.size(); j++) {
				pdr = (ProxyDataRecord) vars.elementAt(j);
				// if entry found in the reloaded list
				if (pdr.getId() == recordId) {
					// A new item is built instead of changing the old one, so anyone still holding
					// the old item keeps seeing the old record.
					itemNew = new DisplayListCacheItem(pdr,
							item.getDisplayIndex(), item.getLoadTestIndex());
					listCache.setElementAt(itemNew, i);
					break;
				}
			}
		}
	}

	/**
	 * get the next used display index from the given index
	 */
	public int getNextDisplayIndex(int displayIndex) {
		int i;

		// "Next" means the item at the following list position, whatever its display index value.
		// Returns -1 when the index is not cached or is the last item.
		for (i = 0; i < listCache.size(); i++) {

			if (((DisplayListCacheItem) listCache.elementAt(i))
					.getDisplayIndex() == displayIndex) {
				if (i < listCache.size() - 1) {
					return ((DisplayListCacheItem) listCache.elementAt(i + 1))
							.getDisplayIndex();
				} else
					return -1;
			}
		}
		return -1;
	}

	/**
	 * Returns the previous used display index from the given index
	 */
	public int getPrevDisplayIndex(int displayIndex) {
		int i;

		// "Previous" means the item at the preceding list position. Returns -1 when the index is
		// not cached or is the first item.
		for (i = 0; i < listCache.size(); i++) {

			if (((DisplayListCacheItem) listCache.elementAt(i))
					.getDisplayIndex() == displayIndex) {
				if (i > 0) {
					return ((DisplayListCacheItem) listCache.elementAt(i - 1))
							.getDisplayIndex();
				} else
					return -1;
			}
		}
		return -1;
	}

	/**
	 * Returns the next HTTP data DisplayListCacheItem after the given index
	 */
	public DisplayListCacheItem getNextUrlCacheItem(int displayIndex) {
		int i;
		DisplayListCacheItem item = null;
		// Returns the first HTTP data item in list order whose display index is numerically
		// greater. The given index itself does not need to be cached.
		for (i = 0; i < listCache.size(); i++) {
			item = (DisplayListCacheItem) listCache.elementAt(i);
			if (item.getDisplayIndex() > displayIndex) {
				if (item.getProxyDataRecord().isDataTypeHttpData()) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the previous HTTP data DisplayListCacheItem before the given index
	 */
	public DisplayListCacheItem getPrevUrlCacheItem(int displayIndex) {
		int i;
		DisplayListCacheItem item = null;
		// Scans backwards from the end and returns the last HTTP data item in list order whose
		// display index is numerically smaller.
		for (i = listCache.size() - 1; i >= 0; i--) {
			item = (DisplayListCacheItem) listCache.elementAt(i);
			if (item.getDisplayIndex() < displayIndex) {
				if (item.getProxyDataRecord().isDataTypeHttpData()) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the next HTTP data DisplayListCacheItem after the given index
	 * whose response is "TEXT/HTML" or has a status != 200
	 */
	public DisplayListCacheItem getNextHtmlStatusCacheItem(int displayIndex) {
		int i;
		ProxyDataRecord pdr = null;
		HttpResponse response = null;
		DisplayListCacheItem item = null;
		for (i = 0; i < listCache.size(); i++) {
			item = (DisplayListCacheItem) listCache.elementAt(i);
			if (item.getDisplayIndex() > displayIndex) {
				if (item.getProxyDataRecord().isDataTypeHttpData()) {
					pdr = item.getProxyDataRecord();
					response = pdr.getHttpResponse();
					if (response != null) {
						// The prefix test is case-sensitive and matches only "TEXT/HTML". A
						// response is chosen if it is HTML, or, failing that, if its status is not
						// 200. For example, an image with status 404 is chosen, an image with
						// status 200 is skipped, and an item with no response is always skipped.
						if (response.getContentType() != null
								&& response.getContentType().startsWith(
										"TEXT/HTML")) {
							return item;
						} else if (response.getStatus() != 200) {
							return item;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the previous HTTP data DisplayListCacheItem before the given
	 * index whose response is "TEXT/HTML" or has a status != 200
	 */
	public DisplayListCacheItem getPrevHtmlStatusCacheItem(int displayIndex) {
		int i;
		ProxyDataRecord pdr = null;
		HttpResponse response = null;
		DisplayListCacheItem item = null;
		for (i = listCache.size() - 1; i >= 0; i--) {
			item = (DisplayListCacheItem) listCache.elementAt(i);
			if (item.getDisplayIndex() < displayIndex) {
				if (item.getProxyDataRecord().isDataTypeHttpData()) {
					pdr = item.getProxyDataRecord();
					response = pdr.getHttpResponse();
					if (response != null) {
						// Same rule as getNextHtmlStatusCacheItem, applied while walking
						// backwards.
						if (response.getContentType() != null
								&& response.getContentType().startsWith(
										"TEXT/HTML")) {
							return item;
						} else if (response.getStatus() != 200) {
							return item;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the next used URL display index from the given index
	 */
	public int getNextUrlDisplayIndex(int displayIndex) {
		int i;
		int j;

		for (i = 0; i < listCache.size(); i++) {
			if (((DisplayListCacheItem) listCache.elementAt(i))
					.getDisplayIndex() == displayIndex) {
				// Unlike getNextUrlCacheItem, the start must be an exact cached display index.
				// Otherwise the result is -1, and it is also -1 when no HTTP data item follows.
				for (j = i + 1; j < listCache.size(); j++) {
					if (((DisplayListCacheItem) listCache.elementAt(j))
							.getProxyDataRecord().isDataTypeHttpData()) {
						return ((DisplayListCacheItem) listCache
								.elementAt(+j)).getDisplayIndex();
					}
				}
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Returns the previous used URL display index from the given index
	 */
	public int getPrevUrlDisplayIndex(int displayIndex) {
		int i;
		int j;

		for (i = 0; i < listCache.size(); i++) {
			if (((DisplayListCacheItem) listCache.elementAt(i))
					.getDisplayIndex() == displayIndex) {
				// The start must be an exact cached display index. Returns -1 if no HTTP data item
				// precedes it.
				for (j = i - 1; j >= 0; j--) {
					if (((DisplayListCacheItem) listCache.elementAt(j))
							.getProxyDataRecord().isDataTypeHttpData()) {
						return ((DisplayListCacheItem) listCache
								.elementAt(+j)).getDisplayIndex();
					}
				}
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Returns the next used HTML-Status-Code display index from the given index
	 */
	public int getNextHtmlStatusDisplayIndex(int displayIndex) {
		int i;
		int j;
		String contentType;
		ProxyDataRecord pdr = null;

		for (i = 0; i < listCache.size(); i++) {
			if (((DisplayListCacheItem) listCache.elementAt(i))
					.getDisplayIndex() == displayIndex) {
				// Same HTML-or-non-200 rule as getNextHtmlStatusCacheItem, but positional and
				// starting from an exact cached display index.
				for (j = i + 1; j < listCache.size(); j++) {
					pdr = ((DisplayListCacheItem) listCache.elementAt(j))
							.getProxyDataRecord();
					if (pdr.isDataTypeHttpData()) {
						if (pdr.getHttpResponse() != null) {
							contentType = pdr.getHttpResponse()
									.getContentType();
							if (contentType != null
									&& contentType.startsWith("TEXT/HTML")) {
								return ((DisplayListCacheItem) listCache
										.elementAt(+j)).getDisplayIndex();
							} else {
								if (pdr.getHttpResponse().getStatus() != 200) {
									return ((DisplayListCacheItem) listCache
											.elementAt(+j)).getDisplayIndex();
								}
							}
						}
					}
				}
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Returns the previous used HTML-Status-Code display index from the given
	 * index: It is "TEXT/HTML" or != 200
	 */
	public int getPrevHtmlStatusDisplayIndex(int displayIndex) {
		int i;
		int j;
		String contentType;
		ProxyDataRecord pdr = null;

		for (i = 0; i < listCache.size(); i++) {
			if (((DisplayListCacheItem) listCache.elementAt(i))
					.getDisplayIndex() == displayIndex) {
				// Same rule, walking backwards from the matching position.
				for (j = i - 1; j >= 0; j--) {
					pdr = ((DisplayListCacheItem) listCache.elementAt(j))
							.getProxyDataRecord();
					if (pdr.isDataTypeHttpData()) {
						if (pdr.getHttpResponse() != null) {
							contentType = pdr.getHttpResponse()
									.getContentType();
							if (contentType != null
									&& contentType.startsWith("TEXT/HTML")) {
								return ((DisplayListCacheItem) listCache
										.elementAt(+j)).getDisplayIndex();
							} else {
								if (pdr.getHttpResponse().getStatus() != 200) {
									return ((DisplayListCacheItem) listCache
											.elementAt(+j)).getDisplayIndex();
								}
							}
						}
					}
				}
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Returns the page number (beginning with 1) of the current selected record
	 */
	public int getItemPageNumber(int displayIndex) {
		DisplayListCacheItem li;
		int pdrPageNumber = -1;

		// Items before the first page break get -1. The first page break and what follows it get
		// 1. For example, with the list [A, PB, B, PB, C], A gives 1 less than zero (-1), B gives
		// 1 and C gives 2. An uncached index also gives -1.
		for (int j = 0; (j < listCache.size()); j++) {
			li = (DisplayListCacheItem) listCache.elementAt(j);
			// data type 2: page break
			if (li.getProxyDataRecord().getDataType() == 2) {
				if (pdrPageNumber == -1) {
					pdrPageNumber = 1;
				} else {
					pdrPageNumber++;
				}
			}
			if (displayIndex == li.getDisplayIndex()) {
				return pdrPageNumber;
			}
		}
		return -1;
	}

	/**
	 * Returns the page break item of the current selected record, found with a
	 * backward search through the list, or null if none is found. If the
	 * selected record is a PageBreak, this PageBreak item will be returned
	 * 
	 */
	public DisplayListCacheItem getItemPage(int displayIndex) {
		int i;
		DisplayListCacheItem item;

		for (i = 0; i < listCache.size(); i++) {
			if (((DisplayListCacheItem) listCache.elementAt(i))
					.getDisplayIndex() == displayIndex) {
				// The search starts at the selected item itself, so a page break returns itself.
				for (int j = i; j >= 0; j--) {
					item = (DisplayListCacheItem) listCache.elementAt(j);
					if (item.getProxyDataRecord().isDataTypePageBreak()) {
						return (DisplayListCacheItem) listCache.elementAt(j);
					}
				}
				return null;
			}
		}

		return null;
	}

	/**
	 * @return number of cached items
	 */
	public int getItemListSize() {
		return listCache.size();
	}

	/**
	 * This method retrieves the cached page break items as an array of
	 * DisplayListCacheItem[]. If there are no page breaks in the cache, array
	 * is of length 0
	 */
	public DisplayListCacheItem[] getItemListPageBreaks() {
		int i;
		Vector v = new Vector();
		DisplayListCacheItem[] items = null;
		DisplayListCacheItem item = null;

		for (i = 0; i < listCache.size(); i++) {
			item = (DisplayListCacheItem) listCache.elementAt(i);
			if (item.getProxyDataRecord().isDataTypePageBreak()) {
				v.addElement(item);
			}
		}
		// The returned array is new, but its elements are the cached items themselves.
		items = new DisplayListCacheItem[v.size()];
		for (i = 0; i < v.size(); i++) {
			items[i] = (DisplayListCacheItem) v.elementAt(i);
		}
		return items;
	}

	/**
	 * This method retrieves all URL-Calls of the page break with the given
	 * recordId, or null if no such page break exists
	 */
	public DisplayListCacheItem[] getUrlsOfPage(long recordId) {
		int i;
		ProxyDataRecord pdr = null;
		int startPos = -1;
		// Only page breaks are matched against recordId. An HTTP data record with that id gives
		// null.
		for (i = 0; i < listCache.size(); i++) {
			pdr = ((DisplayListCacheItem) listCache.elementAt(i))
					.getProxyDataRecord();
			// data type 2: page break
			if (pdr.getDataType() == 2) {
				if (pdr.getId() == recordId) {
					startPos = i;
					break;
				}
			}
		}

		if (startPos == -1) {
			return null;
		} else {
			Vector v = new Vector();
			// Collects only HTTP data records up to the next page break or the end of the list. A
			// page break with no URLs gives an empty array, not null.
			for (i = startPos + 1; i < listCache.size(); i++) {
				pdr = ((DisplayListCacheItem) listCache.elementAt(i))
						.getProxyDataRecord();
				if (pdr.getDataType() == 2) {
					break;
				} else {
					// data type 10: HTTP data
					if (pdr.getDataType() == 10) {
						v.addElement(((DisplayListCacheItem) listCache
								.elementAt(i)));
					}
				}
			}
			DisplayListCacheItem[] items = new DisplayListCacheItem[v.size()];
			for (i = 0; i < v.size(); i++) {
				items[i] = (DisplayListCacheItem) v.elementAt(i);
			}
			return items;
		}
	}

	/**
	 * @return number of all page breaks
	 */
	public int getItemListPageBreakCount() {

		int PagebreakCount = 0;
		DisplayListCacheItem li;

		for (int j = 0; (j < listCache.size()); j++) {
			li = (DisplayListCacheItem) listCache.elementAt(j);
			if (li.getProxyDataRecord().isDataTypePageBreak()) {
				PagebreakCount++;
			}
		}
		return PagebreakCount;
	}

	/**
	 * Returns in wich recorded Page the given recordId is placed. The first
	 * page is number 1.
	 */
	public int getPageNrOfDataRecordId(long recordId) {
		int i;
		// Unlike getItemPageNumber, records before the first page break give 0 here. An unknown
		// recordId returns the total page break count rather than a "not found" value. For
		// example, [A, PB, B] gives 0 for A, 1 for B, and 1 for an unknown id.
		int pageNr = 0;

		for (i = 0; i < listCache.size(); i++) {
			// data type 2: page break
			if (((DisplayListCacheItem) listCache.elementAt(i))
					.getProxyDataRecord().getDataType() == 2) {
				pageNr = pageNr + 1;
			}

			if (((DisplayListCacheItem) listCache.elementAt(i))
					.getProxyDataRecord().getId() == recordId) {
				return pageNr;
			}
		}
		return pageNr;
	}

	/**
	 * Returns the InnerLoop with the given uniqueKey, or null if not found
	 * 
	 * @param uniqueKey
	 */
	public PageBreakActionInnerLoop getInnerLoop(String uniqueKey) {
		int i;
		int j;
		DisplayListCacheItem liPb;
		PageBreakActionInnerLoop[] innerloops;

		DisplayListCacheItem[] items = getItemListPageBreaks();
		// Page breaks are searched in list order and the first inner loop with an equal key wins.
		// uniqueKey must be non-null, because String.compareTo throws on null.
		for (i = 0; i < items.length; i++) {
			liPb = items[i];
			innerloops = liPb.getProxyDataRecord().getHttpPageBreak()
					.getPageBreakActionHandler().getPageBreakActionsInnerLoops();
			for (j = 0; j < innerloops.length; j++) {
				if (innerloops[j].getUniqueKey().compareTo(uniqueKey) == 0) {
					return innerloops[j];
				}
			}
		}

		return null;
	}

	/**
	 * @return number of all HTTP Requests
	 */
	public int getItemListHttpDataCount() {

		int httpDataCount = 0;
		DisplayListCacheItem li;

		for (int j = 0; (j < listCache.size()); j++) {
			li = (DisplayListCacheItem) listCache.elementAt(j);
			if (li.getProxyDataRecord().isDataTypeHttpData()) {
				httpDataCount++;
			}
		}
		return httpDataCount;
	}

	/**
	 * This method retrieves the cached items as an array of
	 * DisplayListCacheItem[]. If there are no items in the cache, array is of
	 * length 0
	 */
	public DisplayListCacheItem[] getItemList() {
		// The array is sized from the current list and filled with the cached items themselves.
		DisplayListCacheItem[] items = new DisplayListCacheItem[listCache.size()];
		for (int j = 0; (j < listCache.size()); j++) {
			items[j] = (DisplayListCacheItem) listCache.elementAt(j);
		}

		return items;
	}

	/**
	 * This method gets one dataItem of the itemList or null if not found
	 * 
	 */
	public DisplayListCacheItem getItem(long recordId) {

		int i;

		for (i = 0; i < listCache.size(); i++) {
			// If the record exists in the cache, return the item
			if (((DisplayListCacheItem) listCache.elementAt(i))
					.getProxyDataRecord().getId() == recordId) {
				return (DisplayListCacheItem) listCache.elementAt(i);
			}
		}
		return null;

	}

	/**
	 * This method returns the local index of the record in the cache or -1 if
	 * not found
	 */
	public int getLocalItemIndex(long recordId) {

		int i;

		// Returns the list position, which is not the display index. It can be passed to neither
		// get nor getNextDisplayIndex.
		for (i = 0; i < listCache.size(); i++) {
			// If the record exists in the cache, return index
			if (((DisplayListCacheItem) listCache.elementAt(i))
					.getProxyDataRecord().getId() == recordId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * This method gets one proxyDataRecord of the itemList or null if not found
	 * 
	 */
	public ProxyDataRecord getProxyDataRecord(long recordId) {

		int i;
		ProxyDataRecord pdr;

		for (i = 0; i < listCache.size(); i++) {
			pdr = ((DisplayListCacheItem) listCache.elementAt(i))
					.getProxyDataRecord();
			// If the record exists in the cache, return it
			if (pdr.getId() == recordId) {
				return pdr;
			}
		}
		return null;

	}

	/**
	 * Returns a map of all cached ProxyDataRecords keyed by their record id
	 */
	public HashMap getDataRecordIdMap() {
		int i;
		HashMap map = new HashMap();
		ProxyDataRecord pdr = null;
		// If two records share an id, the one later in the list replaces the earlier one in the
		// map.
		for (i = 0; i < listCache.size(); i++) {
			pdr = ((DisplayListCacheItem) listCache.elementAt(i))
					.getProxyDataRecord();
			map.put(new Long(pdr.getId()), pdr);
		}
		return map;
	}

	/**
	 * get the cache from the shared WebAdminHashtable.
	 */
	public void getFromSession(HttpRequest httpRequest) {

		// get the object
		listCache = (Vector) WebAdminHashtable
				.getAttribute("DisplayListCache".toString());
		// When nothing was stored yet, the new empty Vector is used locally but not put into the
		// shared table until putToSession is called.
		if (listCache == null) {
			listCache = new Vector();
		}

		return;
	}

	/**
	 * This method validates if the given index is a valid displayIndex
	 */
	public boolean indexIsValid(int idx) {

		int i;

		for (i = 0; i < listCache.size(); i++) {
			if (((DisplayListCacheItem) listCache.elementAt(i))
					.getDisplayIndex() == idx) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if the cache contains one or more AMF post or answer parts.
	 */
	public boolean containsAmfData() {

		int i;
		ProxyDataRecord pdr;
		syteto.proxysniffer.HttpRequest hReq;
		HttpResponse hResp;
		String contentType;
		int contentLength;

		for (i = 0; i < listCache.size(); i++) {
			pdr = ((DisplayListCacheItem) listCache.elementAt(i))
					.getProxyDataRecord();
			// data type 10: HTTP data
			if (pdr.getDataType() == 10) {
				hReq = pdr.getHttpRequest();
				if (hReq != null) {
					contentType = hReq.getContentType();
					contentLength = hReq.getContentLength();

					// If content type is AMF and the content is not zero
					if ((contentType != null)
							&& (contentLength > 0)
							&& (contentType.equalsIgnoreCase("APPLICATION/X-AMF"))) {
						return true;
					}
				}

				hResp = pdr.getHttpResponse();
				if (hResp != null) {
					contentType = hResp.getContentType();
					contentLength = hResp.getContentLength();

					// If content type is AMF and the content is not zero
					if ((contentType != null)
							&& (contentLength > 0)
							&& (contentType.equalsIgnoreCase("APPLICATION/X-AMF"))) {
						return true;
					}

				}
			}
		}

		return false;
	}

	/**
	 * Check if the cache contains one or more WebDAV LOCK requests.
	 */
	public boolean containsWebDavLocks() {

		int i;
		ProxyDataRecord pdr;
		syteto.proxysniffer.HttpRequest hReq;

		for (i = 0; i < listCache.size(); i++) {
			pdr = ((DisplayListCacheItem) listCache.elementAt(i))
					.getProxyDataRecord();
			// data type 10: HTTP data
			if (pdr.getDataType() == 10) {
				hReq = pdr.getHttpRequest();
				if (hReq != null) {
					// The method comparison ignores case, so "lock" also counts.
					if (hReq.getHttpMethod().equalsIgnoreCase("LOCK")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns a sorted Array(String) of all available response content types
	 * (in upper case)
	 */
	public String[] getResposeContentTypeList() {
		int i;
		ProxyDataRecord pdr;
		HttpResponse hResp;
		String contentType;
		HashMap map = new HashMap();
		String[] list;
		Object[] olist;
		for (i = 0; i < listCache.size(); i++) {
			pdr = ((DisplayListCacheItem) listCache.elementAt(i))
					.getProxyDataRecord();
			// data type 10: HTTP data
			if (pdr.getDataType() == 10) {
				hResp = pdr.getHttpResponse();
				if (hResp != null) {
					contentType = hResp.getContentType();
					if (contentType != null) {
						// The HashMap is used as a set. Types are upper-cased first, so
						// "text/html" and "TEXT/HTML" appear once.
						map.put(contentType.toUpperCase(), null);
					}
				}
			}
		}
		// Retrieve the list of the used content types
		olist = map.keySet().toArray();
		list = new String[olist.length];
		for (i = 0; i < olist.length; i++) {
			list[i] = (String) olist[i];
		}
		// Finally sort them for presentation
		Lib.sortStringArray(list);
		return list;
	}

	/**
	 * Returns a sorted Array(int) of all available response HTTP status codes
	 * 
	 * @param includeAll
	 *            true : all status codes; false : only status codes of 100
	 *            and greater
	 */
	public int[] getResposeStatusCodeList(boolean includeAll) {
		int i;
		ProxyDataRecord pdr;
		HttpResponse hResp;
		int status;
		HashMap map = new HashMap();
		Integer[] list;
		int[] list2;
		Object[] olist;
		for (i = 0; i < listCache.size(); i++) {
			pdr = ((DisplayListCacheItem) listCache.elementAt(i))
					.getProxyDataRecord();
			// data type 10: HTTP data
			if (pdr.getDataType() == 10) {
				hResp = pdr.getHttpResponse();
				if (hResp != null) {
					status = hResp.getStatus();
					if (includeAll) {
						map.put(new Integer(status), null);
					} else {
						// With includeAll false, any status below 100 is left out. Duplicates
						// collapse to one entry through the map keys.
						if (status >= 100) {
							map.put(new Integer(status), null);
						}
					}
				}
			}
		}
		// Retrieve the list of the used status codes
		olist = map.keySet().toArray();
		list = new Integer[olist.length];
		for (i = 0; i < olist.length; i++) {
			list[i] = (Integer) olist[i];
		}
		// Finally sort them for presentation
		Lib.sortIntegerArray(list);

		list2 = new int[list.length];
		for (i = 0; i < list.length; i++) {
			list2[i] = list[i].intValue();
		}

		return list2;
	}

}
