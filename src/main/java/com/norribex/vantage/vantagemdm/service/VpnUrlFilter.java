/*
 * Decides whether an address seen on the VPN path is let through (IGNORE), blocked (BLOCKED) or
 * deferred (HOLD), and returns that as a string from processBrowsedUrl. That method validates and
 * trims the input, cuts out a domain, and passes a fixed set of host fragments without checks.
 * Otherwise it optionally runs a safe-search test and then checkUrlAgainstRules. That method picks
 * whitelist, blacklist or no-list mode for the active rule; blacklist misses go to classifyUrl,
 * which looks up category ids locally, then in a user cache, then on a server. Most outcomes are
 * recorded through storeBrowsingInfo, and blocks launch BlockedScreenActivity through notifyBlock.
 * processBrowsedUrl must run first, since it sets appContext, currentUrl and currentDomain, which
 * the helpers read.
 */
package com.norribex.vantage.vantagemdm.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import com.norribex.vantage.vantagemdm.BlockedScreenActivity;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.command.SearchHandler;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.database.ResponseParserThread;
import com.norribex.vantage.vantagemdm.model.RawLogEntry;
import com.norribex.vantage.vantagemdm.registration.JsonHandler;
import com.norribex.vantage.vantagemdm.storage.FileStorage;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result, domain and context are static, so every instance shares them and sees the value left
 * by the most recent call.
 */
public class VpnUrlFilter {
    /**
     * Assigned at the start of every processBrowsedUrl call; every helper that reads settings,
     * lists or the database passes it on, so a helper called before processBrowsedUrl would be
     * working with a null context.
     */
    private static Context appContext;
	/**
	 * Status strings passed to storeBrowsingInfo; it lower-cases them for the raw log and compares
	 * them with MpcUtil.lastAppliedRule.
	 */
	private static String allowedStatus = "ALLOWED";
	private static String blockedStatus = "BLOCKED";
	/**
	 * Set by processBrowsedUrl from the trimmed input, then written by storeBrowsingInfo into both
	 * the raw log row and the web-history JSON.
	 */
	static String currentDomain = "";
	public static String pendingUrl = "";
	/**
	 * Reset to IGNORE at the start of each processBrowsedUrl call and overwritten by whichever
	 * branch decides, so any path that throws or returns early yields IGNORE unless a later branch
	 * already changed it.
	 */
	public static String currentResult = "";
	public static String ignoreResult = "IGNORE";

	public static String blockedResult = "BLOCKED";

	/**
	 * Returned only when no category is known locally and the server check is off for this call.
	 */
	public static String holdResult = "HOLD";
	/**
	 * Although static, it is written through this in processBrowsedUrl, and classifyUrl reads it
	 * to decide between a server lookup and HOLD.
	 */
	private static boolean serverCheckEnabled;
	/**
	 * Appended to across calls and not cleared anywhere in this class, so each flush to
	 * ErrorLogger also contains the text gathered by earlier calls on the same instance.
	 */
	StringBuilder logBuilder = new StringBuilder();
	/**
	 * Filled by sendHttpGetRequest on a successful reply and parsed by getCategoryFromServer right
	 * after; an exception inside the request leaves the previous value in place.
	 */
	String serverReply = "";
	/**
	 * The trimmed input address; isUrlFound compares list entries against it, and
	 * storeBrowsingInfo and notifyBlock record it.
	 */
	String currentUrl = "";
	/**
	 * The argument is not stored; serverCheckEnabled is set from processBrowsedUrl's own argument
	 * instead.
	 */
	public VpnUrlFilter(boolean checkEnabled)
	{
		String[] projection = { "_id", "url", "date", "bookmark" };
	}
	/**
	 * Fetches the active rule's "blacklist" entries and tests currentUrl against them through
	 * isUrlFound; an exception yields false, so a failed lookup counts as not blacklisted.
	 */
	private boolean checkIfExistInBlackList()
	{
		try
		{
			AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler]: Active rule name " + MpcUtil.activeRuleName);
				String[] urlBlackList = MpcUtil.getUrlStatusAgainstRule(appContext, MpcUtil.activeRuleName,"blacklist");
				return isUrlFound(urlBlackList);
		}
		catch(Exception e)
		{
			AppLogger.logException(e,"\r\n[VPNDataChangeHandler]: checkIfExistInBlackList");
		}
		return false;
	}
	/**
	 * Always returns false, so the keyword branch in checkUrlAgainstRules is never taken and
	 * classification falls to classifyUrl.
	 */
	private boolean isUrlContainBlockedKeyWord(String url)
	{
		AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler] inside IsUrlContainBlockedKeyWord() disabled for VPN ");
		return false;
	}
	/**
	 * Same lookup as the blacklist check, but against the rule's "exceptions" entries; in
	 * blacklist mode a hit here lets the URL through.
	 */
	private boolean checkIfExistInWhiteList()
	{
		try
		{
			AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler]: Active rule name " + MpcUtil.activeRuleName);
				String[] urlBlackList = MpcUtil.getUrlStatusAgainstRule(appContext, MpcUtil.activeRuleName,"exceptions");
				return isUrlFound(urlBlackList);
		}
		catch(Exception e){
			AppLogger.logException(e,"\r\n[VPNDataChangeHandler]: checkIfExistInWhiltList");
		}
		return false;
	}
	/**
	 * matches() needs the whole string to fit Patterns.DOMAIN_NAME, which accepts host names and
	 * IP addresses; a value with "://" or a path fails, so processBrowsedUrl ignores it before
	 * extracting a domain.
	 */
	private boolean isValidDomain(String input)  {
		Pattern ADDRESS_PATTERN = Patterns.DOMAIN_NAME;
		Matcher matcher = ADDRESS_PATTERN.matcher(input);
		if (matcher.matches()) {
			return true;
		}
		return false;
	}

	/**
	 * Whole-string IPv4 match; classifyUrl uses it to skip category lookup, and storeBrowsingInfo
	 * uses it to skip logging allowed IP hits.
	 */
	private boolean isValidIp(String input) {
		Pattern ADDRESS_PATTERN = Patterns.IP_ADDRESS;
		Matcher matcher = ADDRESS_PATTERN.matcher(input);
		if (matcher.matches()) {
			return true;
		}
		return false;
	}
	/**
	 * Produces the form of a list entry that compareUrls receives. When no prefix matches and
	 * there is no "//", the index is -1, so substring(0) returns the entry unchanged; for example
	 * "abc" stays "abc". A null entry throws, the exception is swallowed and null is returned.
	 */
	private String extractPathFromUrl(String url)
	{
		String modified = url;
		try{


			boolean found = false;
			// The first prefix, in array order, that occurs within the first seven characters
			// wins; the result starts three characters after where it was found.
			for(int i =0; i< MpcUtil.wwwPrefixes.length;i++)
			{
				int index = url.indexOf(MpcUtil.wwwPrefixes[i]);
				if(index != -1 && index <= 6)
				{
					found = true;
					modified = url.substring(index + 3);

				}
				if(found)
				{
					break;
				}
			}

			if(found == false)
			{
				// Reached only when no prefix matched.
				int startAfterHttp = url.indexOf("//");

				modified = url.substring(startAfterHttp + 1);
			}


		}
		catch(Exception e)
		{
		}

		return modified;
	}

	/**
	 * Returns the decision string; checkEnabled is kept for classifyUrl's server fallback, and a
	 * null mUrl throws inside the try, leaving the IGNORE set at the start.
	 */
	public String processBrowsedUrl(String mUrl, String browser,boolean checkEnabled) {
		currentResult = ignoreResult;
		this.serverCheckEnabled =  checkEnabled;
		appContext = MyApplication.getAppContext();

		try{
			// Nothing is checked until a mapping id has been stored; until then every address gets
			// IGNORE.
			if(ConfigStore2.getMappingId(appContext)!= null){
				ErrorLogger.getInstance(appContext).log("[VPNDataChangeHandler]:inside mTask");
				String uriStr = mUrl.trim();
				AppLogger.logEvent("VPNDataChangeHandler","VPNDataChangeHandler:  processed url is: "+ uriStr);
				AppLogger.logEvent("VPNDataChangeHandler", "[VPNDataChangeHandler]: processed url browser: "+ browser);
				AppLogger.logEvent("VPNDataChangeHandler", "[VPNDataChangeHandler]: processed from url : "+ uriStr);
				// Inputs rejected by the domain pattern return IGNORE before anything is appended
				// to logBuilder or stored.
				if(!isValidDomain(uriStr)){
					AppLogger.logInfo("[VPNDataChangeHandler] domain is not valid so returning   "+currentResult);
					currentResult = ignoreResult;
					return currentResult;
				}
				logBuilder.append("[VPNDataChangeHandler]: eventLoggedBy" + "vpn");
				int domainStartIndex = 0;
				int domainEndingIndex = 0;


					int startIndexHttp = uriStr.indexOf("//");
					if(startIndexHttp != -1)
						domainStartIndex = startIndexHttp + 2;
					AppLogger.logInfo("[VPNDataChangeHandler]: domainStartIndex  is " + domainStartIndex);

					if(uriStr.indexOf("www.") == 8 || uriStr.indexOf("www.") == 7 || uriStr.indexOf("www.") == 0)
					{
						domainStartIndex = uriStr.indexOf(".") + 1;
					}

					// the end of the domain is searched from just after "//"
					domainEndingIndex = uriStr.indexOf("/", startIndexHttp + 2);
					// Continuing the example, a search from index 1 finds no "/", so the end is
					// the length 15 and currentDomain becomes "example.com".
					if(domainEndingIndex == -1)
					{
						domainEndingIndex = uriStr.length();

					}
				currentDomain =  uriStr.substring(domainStartIndex,domainEndingIndex);
				AppLogger.logEvent("VPNDataChangeHandler", "[VPNDataChangeHandler]: final domain is " + currentDomain);

				// When blocking is active, hosts containing any of the four fragments get IGNORE
				// and are neither checked against lists nor stored.
				if(MpcUtil.isAppRegistered){

					if(currentDomain.contains("parentapp.example") || currentDomain.contains("parentapp.") || currentDomain.contains("komodia.") || currentDomain.contains("devicecontrol") ){
						AppLogger.logInfo("[VPNDataChangeHandler]: Blocked page URI");
						currentResult = ignoreResult;
					}
					else{
						currentUrl = uriStr;
						// When safe search rejects the URL, SearchHandler reopens it in the
						// browser and the result stays IGNORE; otherwise the normal rule check
						// runs.
						if(SearchHandler.isSafeSearchOn(appContext)){
							AppLogger.logInfo("[VPNDataChangeHandler]: SafeSearch is ON going to check url  " + currentDomain);
							logBuilder.append("[VPNDataChangeHandler] SafeSearch: ON");
							currentUrl = uriStr;
							if(!SearchHandler.isUrlAllowed(currentUrl, currentDomain))
							{
								AppLogger.logInfo("safesearch calling openURIInSafeMode");
								SearchHandler.openInBrowser(appContext,currentUrl,currentDomain,browser);
							}
							else
							{
								checkUrlAgainstRules(currentUrl,currentDomain,"vpn",browser,"");
							}
						}
						else{
							logBuilder.append("[VPNDataChangeHandler] SafeSearch: OFF");
							checkUrlAgainstRules(currentUrl,currentDomain,"vpn",browser,"");
						}
					}
				}
				else{
					// Blocking is paused: this branch only decides whether to turn it back on, and
					// this call still returns IGNORE.
					logBuilder.append("[VPNDataChangeHandler]App blocking status is false");
					// Both values are parsed as longs; a non-numeric stored value throws, is
					// caught below, and the call returns IGNORE.
					Long ReenableTime = Long.parseLong(ConfigStore2.getReenableTime(appContext));

					Long CurrentTime = Long.parseLong(MpcUtil.getCurrentTimeFormatted(9));
                    AppLogger.logInfo("[VPNDataChangeHandler]: TimeToReeabnle is :" + ReenableTime);
                    logBuilder.append("[VPNDataChangeHandler]: TimeToReeabnle is :" + ReenableTime);
					// -1 is the "not scheduled" value, the same value written back after
					// re-enabling.
					if(ReenableTime == -1)
					{
						AppLogger.logInfo("[VPNDataChangeHandler]: Reenable time is not set yet ");
						logBuilder.append("[VPNDataChangeHandler]: Reenable time is not set yet ");

					}
					else if(CurrentTime >= ReenableTime)
					{
						AppLogger.logInfo("[VPNDataChangeHandler]: Current time and reenable time match found ");
						logBuilder.append("[VPNDataChangeHandler]: Current time and reenable time match found ");
						MpcUtil.isAppRegistered = true;
						ConfigStore2.setAppBlockingStatus(MyApplication.getAppContext(), true);
						ConfigStore2.setReenableSchedule(MyApplication.getAppContext(), "-1");

					}
					else
					{
						AppLogger.logInfo("[VPNDataChangeHandler]: Current time is " + CurrentTime);
						logBuilder.append("[VPNDataChangeHandler]: Current time is " + CurrentTime);
					}

				}

				// Flushes everything collected in logBuilder for this call, together with any
				// earlier text it still holds.
				ErrorLogger.getInstance(appContext).log(logBuilder.toString());
			}
			else{
				currentResult = ignoreResult;
			}
		}
		catch(Exception e){
			AppLogger.logException(e,"\r\n[VPNDataChangeHandler]: exception occured in run method"+e.toString());
			ErrorLogger.getInstance(appContext).log(logBuilder.toString() +e.toString()+"[VPNDataChangeHandler]: exception occured in run method");

		}
		return currentResult;
	}

	/**
	 * Entries of the rule's "whitelist"; in whitelist mode a URL must match one of these, unless
	 * the rule allows everything, to avoid BLOCKED.
	 */
	private boolean checkIfExistInNewWhiteList() {
		try
		{
			AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler]: Active rule name " + MpcUtil.activeRuleName);

			String[] urlNewWhiteList = MpcUtil.getUrlStatusAgainstRule(appContext, MpcUtil.activeRuleName,"whitelist");
			return isUrlFound(urlNewWhiteList);

		}
		catch(Exception e)
		{
			AppLogger.logException(e,"\r\n[VPNDataChangeHandler]: checkIfExistInNewWhiltList");
		}
		return false;
	}


	/**
	 * bUrl is the browsed URL and userEnteredUrl a list entry already passed through
	 * extractPathFromUrl. An exact case-insensitive match wins first. Otherwise the path taken
	 * depends on how long the entry is compared with the browsed URL and with its extracted
	 * domain. Any exception returns false.
	 */
	private boolean compareUrls(String bUrl,String userEnteredUrl) {
		boolean found = false;
		try {

			if (bUrl.equalsIgnoreCase(userEnteredUrl)) {
				AppLogger.logInfo("url ExtractDomain found returning");
				found = true;
				return true;
			}

			String bUrlExt = extractDomain(bUrl);

			AppLogger.logInfo("url ExtractDomainFromCompleteBrowsedURL" + bUrlExt);

			int bUrlLength = bUrl.length();
			int Uenteredlen = userEnteredUrl.length();
			AppLogger.logInfo("url bUrlLength" + bUrlLength + "\r\n" + " url Uenteredlen" + Uenteredlen);

			if (Uenteredlen > bUrlLength) {

				// A single trailing slash is forgiven: bUrl "a.com" with entry "a.com/" recurses
				// with "a.com" and matches exactly.
				if (((userEnteredUrl.length() - bUrl.length()) == 1) && (userEnteredUrl.charAt(userEnteredUrl.length() - 1) == '/')) {
					found = compareUrls(bUrl, userEnteredUrl.substring(0, userEnteredUrl.lastIndexOf("/")));
				}
			}

			else {
				// When the entry is longer than the extracted domain, a case-sensitive occurrence
				// of the entry anywhere in the browsed URL is enough to match.
				if ((bUrlExt.length() < Uenteredlen)) {
					int index = bUrl.indexOf(userEnteredUrl);
					if (index != -1) {

						String userEnteredUrlForTruncation = null;
						if (userEnteredUrl.contains("/")) {
							userEnteredUrlForTruncation = userEnteredUrl.substring(0, userEnteredUrl.indexOf("/"));
						} else {
							userEnteredUrlForTruncation = userEnteredUrl;
						}
						// extractDomain keeps the dot before the domain for "www" URLs, hence the
						// leading-dot check.
						char c = bUrlExt.charAt(0);
						// the comparison result does not decide the match here
						if (c == '.') {
							String bUrlExtwithoutdot = bUrlExt.substring(1);
							bUrlExtwithoutdot.equalsIgnoreCase(userEnteredUrlForTruncation);
						} else {

							bUrlExt.equalsIgnoreCase(userEnteredUrlForTruncation);

						}
						found = true;
					}
				} else {

					// Otherwise the entry, cut at its first "/", must be a suffix of the extracted
					// domain.
					if (endsWithDomain(bUrlExt, userEnteredUrl)) {

						if (bUrlExt.length() > Uenteredlen) {

							// The suffix must start at a label boundary. With "mail.example.com"
							// (16) and entry "example.com" (11), the char at 16-12=4 is '.', so it
							// matches; with "badexample.com" (14), index 2 is 'd', so it does not.
							found = bUrlExt.charAt(bUrlExt.length() - (Uenteredlen + 1)) == '.';
						} else {
							found = true;
						}


					}
				}
			}

			AppLogger.logInfo("url found status in compare " + found);
		} catch (Exception e) {
		}
		return found;
	}
	/**
	 * Returns an empty array when no server gives a usable reply or anything throws, which
	 * classifyUrl logs as category -9.
	 */
	private int[] getCategoryFromServer(String uriStr)
	{
		int[] catIdArray = null;
		boolean isInternetAvailable = false;
		try {

			String urlForCheck = MpcUtil.createUrlForCategoryCheck(uriStr,appContext);
			long retryCount=0;
			// at most three attempts, one per server URL
			do
			{
				// retryCount runs 0, 1, 2: after each failure the post-increment test (0<2, 1<2,
				// 2<2) moves to the next URL in MpcUtil's server array, and the third failure ends
				// the loop.
				if(!sendHttpGetRequest(MpcUtil.komodiaServerUrls[(int)retryCount]+urlForCheck))
				{
					AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler]:  error while getting cat-ID " +
							"server retryCount"+retryCount);
				}
				else
				{
					AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler]: server notified");
					isInternetAvailable = true;
					break;
				}


			} while (retryCount++ < 2);

			if(isInternetAvailable)
			{
				AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler]:  Category returned from server is :" + serverReply);
				// serverReply was set by the successful sendHttpGetRequest just before the break.
				catIdArray = parseCategoryMessage(uriStr, serverReply);
			}
			else
			{
				catIdArray = new int[0];
			}

		} catch (Exception e) {
			AppLogger.logException(e,"\r\n[VPNDataChangeHandler]: exception occured in getCategoryFromServer");
			ErrorLogger.getInstance(appContext).log((logBuilder.toString() +e.toString()+"\r\n[VPNDataChangeHandler]: exception occured in getCategoryFromServer"));
			catIdArray = new int[0];
		}
		return catIdArray;
	}

	private boolean compareHosts(String bUrl, String userEnteredUrl)
	{
		boolean status = false;
		try {
			if (!bUrl.startsWith("http")) {
				bUrl = "https://" + bUrl;
			}

			if (!userEnteredUrl.startsWith("http")) {
				userEnteredUrl = "https://" + userEnteredUrl;
			}
			URL bUrlNew = new URL(bUrl);
			URL userEnteredUrlNew = new URL(userEnteredUrl);


			AppLogger.logInfo("bUrlNew.getHost().getHost(): " + bUrlNew.getHost());
			AppLogger.logInfo("userEnteredUrlNew.getHost(): " + userEnteredUrlNew.getHost());

			status = bUrlNew.getHost().equalsIgnoreCase(userEnteredUrlNew.getHost());
			AppLogger.logInfo("userEnteredUrlNew.getHost() found: " + status);


		} catch (Exception e) {
			AppLogger.logInfo("Exception occuerred in newMethodCompareUrl: " + e.toString());
		}
		return status;
	}


	private int[] parseCategoryMessage(String domain,String message) {
		int[] categoryIds = null;
		try {
			// The parser thread is started and not waited for; the category ids below are parsed
			// independently from the same message.
			ResponseParserThread thread = new ResponseParserThread(currentUrl, message, appContext);
			thread.start();
			// Ids follow the first "~"; with no "~", indexOf gives -1 and the whole message is
			// tokenized. Example: "ab~3,17" gives [3, 17].
			int indexOfSeparator = message.indexOf("~");
			String categoryPart = message.substring(indexOfSeparator + 1);
			AppLogger.logInfo("[VPNDataChangeHandler]: parseMessage " + categoryPart);
			StringTokenizer catIdTokenObj = new StringTokenizer(categoryPart,",");
			if(catIdTokenObj.countTokens() != 0)
			{
				categoryIds = new int[catIdTokenObj.countTokens()];
				for(int catIdNumbr=0; catIdNumbr<categoryIds.length;catIdNumbr++)

				{
					// A non-numeric token throws part-way, and the catch lets the
					// already-allocated array be returned with zeros in the unparsed slots.
					categoryIds[catIdNumbr] = Integer.parseInt(catIdTokenObj.nextToken());
				}

				return  categoryIds;
			}
			else
			{
				categoryIds = new int[0];
				return  categoryIds;
			}
		} catch (Exception e) {
			AppLogger.logException(e,"VPNDataChangeHandler");
			AppLogger.logInfo("[VPNDataChangeHandler]: error in parseMessage");
		}
		return categoryIds;
	}

	private String extractDomain(String uriStr) {
		String domain = "";
		try {
			for (int i = 0; i < MpcUtil.wwwPrefixes.length; i++) {
			}

			if (uriStr.contains("https://www") || uriStr.contains("http://www")) {
				int domainStartIndex = 0;
				int domainEndingIndex = 0;

				int startIndexHttp = uriStr.indexOf("//") + 2;
				domainStartIndex = startIndexHttp;
				AppLogger.logInfo("[VPNDataChangeHandler]: domainStartIndex  is " + domainStartIndex);

				if (uriStr.indexOf("www.") == 7 || uriStr.indexOf("www.") == 8 || uriStr.indexOf("www.") == 0) {
					domainStartIndex = uriStr.indexOf(".");
				}

				domainEndingIndex = uriStr.indexOf("/", startIndexHttp);
				AppLogger.logInfo("[VPNDataChangeHandler]: final domainEndingIndex is " + domainEndingIndex);
				// -1, meaning no "/" after the scheme, makes the domain run to the end of the
				// string.
				if (domainEndingIndex < 1) {
					domainEndingIndex = uriStr.length();
					AppLogger.logInfo("[VPNDataChangeHandler]: final domainEndingIndex resetting is " + domainEndingIndex);
				}

				domain = uriStr.substring(domainStartIndex, domainEndingIndex);
				AppLogger.logInfo("[VPNDataChangeHandler]: final domain is " + domain);


			} else {
				domain = uriStr;
			}

		}
		catch(Exception e){
		}
		return domain;
	}



	/**
	 * Whitelist mode is tested first, so it takes precedence over blacklist mode; if neither
	 * applies, the URL is allowed and recorded under MODE_NO_LIST. Any exception is swallowed and
	 * leaves currentResult at its earlier value, IGNORE unless a branch changed it before
	 * throwing.
	 */
	private void checkUrlAgainstRules(String uriStr, String actualDomain,String urlSource,String browser,String extraInfo)
	{
		try
		{
			String activeRuleID = MpcUtil.activeRuleName;
			String currentFilteringMode = MpcUtil.checkCurrentFilteringMode(MyApplication.getAppContext(), activeRuleID,"whitelist");
			if(currentFilteringMode.equalsIgnoreCase("whitelist"))
			{
				AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler]: Found in currentFilteringMode");
				// Category -99 marks allow decisions; storeBrowsingInfo turns it into the
				// description "WhiteList".
				if(checkIfAllowedAll())
				{
					AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler]: Found in checkIfAllowedAll");
					currentResult = ignoreResult;
					String currentReportingProvider = MpcUtil.MODE_WHITELIST;
					storeBrowsingInfo(-99,this.currentUrl,allowedStatus,urlSource,browser,"",currentReportingProvider);
				}
				else
				{
					if(checkIfExistInNewWhiteList())
					{
						currentResult = ignoreResult;
						String currentReportingProvider = MpcUtil.MODE_WHITELIST;
						storeBrowsingInfo(-99, this.currentUrl,allowedStatus,urlSource,browser,"",currentReportingProvider);
					}
					else
					{
						// A whitelist miss is recorded as BLOCKED and returned; no block screen is
						// launched from this branch.
						currentResult = blockedResult;
						String currentReportingProvider = MpcUtil.MODE_NOT_IN_WHITELIST;
						storeBrowsingInfo(-99, this.currentUrl,blockedStatus,urlSource,browser,"",currentReportingProvider);
					}
				}

			}

			else if(MpcUtil.checkCurrentFilteringMode(MyApplication.getAppContext(), activeRuleID,"blacklist").equalsIgnoreCase("blacklist"))
			{
				if(checkIfExistInBlackList())
				{
					AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler]: Found in BlackList");
					String currentReportingProvider = MpcUtil.MODE_BLACKLIST;
					// -999 is the blacklist marker; storeBrowsingInfo has no special case for it,
					// so its description comes from the category-name lookup, or from the number
					// itself when that lookup is empty.
					int currentCategoryID = -999;
					BlockedScreenActivity.blockCategoryId = currentCategoryID;
					BlockedScreenActivity.blockedCategory = "Black Listed";
					BlockedScreenActivity.blockedUrl = this.currentUrl;
					notifyBlock("https://cp.parentapp.example/block/block-test.html", currentCategoryID, browser, "");
					storeBrowsingInfo(currentCategoryID, this.currentUrl,blockedStatus,urlSource,browser,"",currentReportingProvider);
					logBuilder.append("[VPNDataChangeHandler]Found in BlackList History deleted" );
					currentResult = blockedResult;

				}
				else{
					if(checkIfExistInWhiteList())
					{
						AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler]: Found in whiteList");
						currentResult = ignoreResult;
						String currentReportingProvider = MpcUtil.MODE_EXCEPTION_LIST;
						storeBrowsingInfo(
								-99, this.currentUrl,allowedStatus,urlSource,browser,"",currentReportingProvider);
					}

					//site is neither in White nor Black List
					//let's match it on keywords

					else
					{
						if(isUrlContainBlockedKeyWord(this.currentUrl))
						{
							String currentReportingProvider = MpcUtil.MODE_KEYWORD;
							int currentCategoryID = -9999;
							BlockedScreenActivity.blockedUrl = this.currentUrl;
							notifyBlock("https://cp.parentapp.example/block/block-test.html", currentCategoryID, browser, "");
							storeBrowsingInfo(currentCategoryID, this.currentUrl,blockedStatus,urlSource,browser,"",currentReportingProvider);
						}
						else
						{
							classifyUrl(actualDomain,urlSource,browser,extraInfo);
						}
					}
				}
			}
			else
			{
				AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler]: Found in checkIfAllowedAll");
				currentResult = ignoreResult;
				String currentReportingProvider = MpcUtil.MODE_NO_LIST;
				storeBrowsingInfo(-99, this.currentUrl,allowedStatus,urlSource,browser,"",currentReportingProvider);

			}
		}
		catch(Exception e)
		{
		}

	}

	/**
	 * Asks MpcUtil whether the active rule's whitelist allows everything; an exception gives
	 * false, so the per-entry whitelist check then decides.
	 */
	private boolean checkIfAllowedAll() {
		try
		{
			AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler]:checkIfAllowedAll  Active rule name " + MpcUtil.activeRuleName);
			return MpcUtil.isAllowedAllRules(appContext, MpcUtil.activeRuleName,"whitelist");

		}
		catch(Exception e)
		{
			AppLogger.logException(e,"\r\n[VPNDataChangeHandler]: checkIfAllowedAll");
		}
		return false;
	}



	/**
	 * IP addresses get IGNORE without any lookup or record. The local predefined table is searched
	 * by domain first; when it is empty, the user's temporary cache is searched by full URL. When
	 * both are empty, the server is queried, or HOLD is returned if the server check is off.
	 */
	private void classifyUrl(String domainName,String urlSource,String browser, String extraInfo) {
		try {

			int currentCategoryID;
			String currentReportingProvider;


				if(isValidIp(domainName))
				{
					AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler] inside startProcessingOnURL() isValidIP so not checking category " );
					currentResult = ignoreResult;
					return;
				}
				else
				{
					int[] currentCatIdList = null;
					currentCatIdList = DatabaseHelper.getInstance(appContext).getCategoryIdsFromPredefinedUrls(domainName, appContext, extraInfo);
					AppLogger.logInfo("preDefinedCategoryID returned from URL_SOURCE_To_REPORT db " + currentCatIdList.length + extraInfo);
					if(currentCatIdList.length ==  0)
					{
						ErrorLogger.getInstance(appContext).log("preDefinedCategoryID local db is empty so checking user cache");
						currentCatIdList = MpcUtil.getIdsFromTempCategory(appContext, this.currentUrl);
						currentReportingProvider = MpcUtil.CACHE_USER;
					}

					else
					{
						currentReportingProvider = DatabaseHelper.getInstance(appContext).getCategoryFromPredefinedUrls(domainName, appContext);
						ErrorLogger.getInstance(appContext).log("preDefinedCategoryID returned from local db so  skipping komodia mechanism URL_SOURCE_To_REPORT " + currentReportingProvider);
					}



					if(currentCatIdList.length != 0)
					{
						logBuilder.append("returned category count is FromTempCatIDList: "+currentCatIdList.length);
					    int n = 0;
                        boolean isFound = false;
						// The scan visits every id, so the last blocked one wins: for [4, 9, 12]
						// with 4 and 12 blocked, 12 is reported.
						for(int index = 0; index < currentCatIdList.length;index++)
						{
							logBuilder.append("  category: ID "+currentCatIdList[index]);
							if(MpcUtil.isCategoryBlocked(appContext, currentCatIdList[index]))
							{
								AppLogger.logInfo("\r\n[VPNDataChangeHandler]: Caetegory is blocked send intent to browser");
								n = index;
								isFound = true;
							}
						}
						if(isFound)
						{
							currentCategoryID = currentCatIdList[n];
							currentResult = blockedResult;
							AppLogger.logEvent("VPNDataChangeHandler","Blocking page called " + currentCatIdList.length);
							notifyBlock("https://cp.parentapp.example/block/block-test.html", currentCategoryID, browser, "");
							storeBrowsingInfo(currentCategoryID, this.currentUrl,blockedStatus,urlSource,browser,"",currentReportingProvider);
						} else {
							// With nothing blocked, the last id in the list is recorded as the
							// allowed category.
							currentCategoryID = currentCatIdList[currentCatIdList.length - 1];
							currentResult = ignoreResult;
							storeBrowsingInfo(currentCategoryID, this.currentUrl,allowedStatus,urlSource,browser,"",currentReportingProvider);
						}
					}
					else
					{

						if(serverCheckEnabled)
						{
							AppLogger.logEvent("VPNDataChangeHandler","check from server is true so checking" + currentCatIdList.length);
							AppLogger.logInfo("returned category count TempCatIDList is 0: "  );
							logBuilder.append(" returned category count from local-TempCatIDList is 0: " );
							currentCatIdList = getCategoryFromServer(domainName);

							// The provider label is set before the lookup result is known, so it
							// also tags the -9 "no category" record.
							currentReportingProvider = MpcUtil.PROVIDER_KOMODIA;

							if(currentCatIdList.length != 0)
							{

								int m = 0;
								boolean isFound = false;
								AppLogger.logInfo("returned category count is : "+currentCatIdList.length  );
								logBuilder.append("returned category count from server is : "+currentCatIdList.length );
								for(int  index= 0; index < currentCatIdList.length;index++)
								{
									logBuilder.append("  Caetegory ID "+currentCatIdList[index] );
									if(MpcUtil.isCategoryBlocked(appContext, currentCatIdList[index]))
									{

										AppLogger.logEvent("VPNDataChangeHandler","\r\n[VPNDataChangeHandler]: Caetegory is blocked send intent to browser" );
										logBuilder.append("  Caetegory is blocked send intent to browser"  );
										m = index;
										isFound = true;
									}
								}

								if(isFound)
								{
									currentCategoryID = currentCatIdList[m];
									currentResult = blockedResult;
									notifyBlock("https://cp.parentapp.example/block/block-test.html", currentCategoryID, browser, "");
									storeBrowsingInfo(currentCategoryID, this.currentUrl,blockedStatus,urlSource,browser,"",currentReportingProvider);
								} else {
									currentCategoryID = currentCatIdList[currentCatIdList.length - 1];
									currentResult = ignoreResult;
									storeBrowsingInfo(currentCategoryID, this.currentUrl,allowedStatus,urlSource,browser,"",currentReportingProvider);
								}

							}
							else
							{
								currentResult = ignoreResult;
								AppLogger.logEvent("VPNDataChangeHandler","\r\n[VPNDataChangeHandler]: No category returned" );
								int NO_CATEGORY_FROM_SERVER = -9;
								storeBrowsingInfo(NO_CATEGORY_FROM_SERVER, this.currentUrl,allowedStatus,urlSource,browser,"",currentReportingProvider);
							}

						}
						else
						{
							AppLogger.logEvent("VPNDataChangeHandler","check from server is false so returning" + currentCatIdList.length);
							// HOLD is returned without storing anything, so this URL leaves no
							// history entry on this call.
							currentResult = holdResult;

						}

					}
				}
			     // Not reached on the IP early return, so that case flushes nothing.
			     ErrorLogger.getInstance(appContext).log(logBuilder.toString());
		}
		catch(Exception e)
		{
			AppLogger.logInfo(e.toString()+"\r\n[VPNDataChangeHandler]: Exception occurred in querySiteClassification" + e.toString());
			ErrorLogger.getInstance(appContext).log(logBuilder.toString() + e.toString() + "\r\n[VPNDataChangeHandler]: Exception occurred in querySiteClassification");
		}

	}
	/**
	 * If the last applied rule is "BLOCKED", only blocked events are stored, and allowed hits on
	 * IP addresses are skipped. Other events get a raw-log row and, when WEBHISTORY_LOG is on, a
	 * JSON line. The JSON line is written only if its category description is not one of MpcUtil's
	 * default categories and the upgrade status is true.
	 */
	private void storeBrowsingInfo(int categoryID, String url2, String status,String urlSource,String browser,String reason,String currentReportingProvider)
	{
		try
		{

			AppLogger.logInfo("[VPNDataChangeHandler] inside storeBrowsingInfo() Urls_To_Report "+MpcUtil.lastAppliedRule);
			// An empty lastAppliedRule triggers ConfigStore2.getUrlsToReport before the value is
			// tested.
			if(MpcUtil.lastAppliedRule.equalsIgnoreCase("")){
				ConfigStore2.getUrlsToReport(appContext);
			}
			if(MpcUtil.lastAppliedRule.equalsIgnoreCase("BLOCKED") && !MpcUtil.lastAppliedRule.equalsIgnoreCase(status)){
				AppLogger.logInfo("[VPNDataChangeHandler] inside storeBrowsingInfo() Urls_To_Report not storing coz status not matched"+MpcUtil.lastAppliedRule);

			}
			else
			{

				if(status.equalsIgnoreCase(allowedStatus))
				{
					AppLogger.logEvent("VPNDataChangeHandler","[VPNDataChangeHandler] inside storeBrowsingInfo() status "+status);
					if(isValidIp(url2))
					{
						AppLogger.logInfo("[VPNDataChangeHandler] inside storeBrowsingInfo()isValidIP so not storing"+ url2);
						return;
					}
				}
				// The raw log (RawLogs_Page): the filter's decision on this lookup
				((MyApplication) appContext).getDaoSession().getRawLogModelDao().insert(
						new RawLogEntry(null, "url", currentDomain, url2, status.toLowerCase(), System.currentTimeMillis()));

				if(ConfigStore2.isFeatureEnabled(appContext, "WEBHISTORY_LOG"))
				{
					String webHistoryFileName = FileStorage.buildFileName(appContext,"BROWSER", null);
					String categoryDesc;
					// Fixed markers map to fixed descriptions; -9999 keeps whatever keyword
					// BlockedScreenActivity already holds, while the other branches clear it
					// first.
					if(categoryID == -99)
					{
						categoryDesc = "WhiteList";
						BlockedScreenActivity.blockedKeyword = "";

					}
					else if(categoryID == -9999)
					{
						categoryDesc = "KeyWord";
					}
					else if(categoryID == -9)
					{
						categoryDesc = "Unavailable";
						BlockedScreenActivity.blockedKeyword = "";
					}
					else
					{
						categoryDesc = reason;
						if(reason.equalsIgnoreCase("")){
							categoryDesc = MpcUtil.getCategoryNameById(appContext, categoryID);
						}

						BlockedScreenActivity.blockedKeyword = "";
					}


					// An empty description falls back to the number, so -999 with no category name
					// becomes "-999".
					if(categoryDesc.equalsIgnoreCase(""))
					{
						categoryDesc = categoryID+"";
					}
					// The default category set is built on first use, since has() below needs it.
					if(MpcUtil.defaultCategories == null){
						MpcUtil.populateDefaultCategories();
					}

					if(MpcUtil.defaultCategories.has(categoryDesc))
					{
						ErrorLogger.getInstance(appContext).log("[VPNDataChangeHandler]: Inside  storeBrowsingInfo ignorning category :"+categoryDesc);
					}
					else{
						if(MpcUtil.lastAppliedRule.equalsIgnoreCase(""))
						ConfigStore2.getUrlsToReport(appContext);
						String jsonString = JsonHandler.createBlockedKeywordLogJson(FileStorage.currentTimestamp(),categoryDesc,BlockedScreenActivity.blockedKeyword,status,url2,currentDomain,"android","android",urlSource,browser,currentReportingProvider).toString();
				        ErrorLogger.getInstance(appContext).log("[VPNDataChangeHandler]: Inside  storeBrowsingInfo :"+ jsonString);

					if (ConfigStore2.getUpgradeStatus()) {
						FileStorage.saveText(appContext, webHistoryFileName, jsonString);
					} else {
						AppLogger.logInfo("*************[VPNDataChangeHandler] inside storeBrowsingInfo() WEB CLIENT DATA FILE creation disabled for trail kiosk users");
					}
					}

				}
				else
				{
					ErrorLogger.getInstance(appContext).log("[VPNDataChangeHandler]:WEBHISTORY_LOG is disabled");
				}





			}
		}
		catch(Exception e)
		{
			AppLogger.logInfo(e.toString()+"\r\n[VPNDataChangeHandler]: Exception occurred in storeBrowsingInfo");
			ErrorLogger.getInstance(appContext).log(e.toString() + "\r\n[VPNDataChangeHandler]: Exception occurred in storeBrowsingInfo");
		}
	}



	/**
	 * Performs a GET with 15-second connect and read timeouts and joins the lines without
	 * separators. Only a reply containing "FM" or "FR" counts as success and is kept in
	 * serverReply; any other reply clears it. An exception returns false and leaves serverReply
	 * unchanged.
	 */
	public boolean sendHttpGetRequest(String urlForCheck) {
		try {
			AppLogger.logInfo("[VPNDataChangeHandler]: "+urlForCheck);
			URL urlObj = new URL(urlForCheck);
			URLConnection conn = urlObj.openConnection();
			conn.setConnectTimeout(1000 * 15);
			conn.setReadTimeout(1000 * 15);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			String reply = response.toString();
			AppLogger.logInfo("[VPNDataChangeHandler]: server reply: "+reply);
			if (reply.contains("FM") || reply.contains("FR")) {
				AppLogger.logInfo("[VPNDataChangeHandler]: inside success check :reply.contains(FM) ");
				serverReply = reply;
				return true;
			}
			serverReply = "";
		} catch (Exception e) {
			AppLogger.logException(e,"VPNDataChangeHandler");
			AppLogger.logInfo("[VPNDataChangeHandler]: error in sendHttpGetRequest");
			return false;
		}
		return false;
	}




	/**
	 * With URL_FILTERING off, or a null list, every list lookup misses. In whitelist mode that
	 * means BLOCKED unless the rule allows all, and in blacklist mode it means category
	 * classification. Each entry is tried by host first, then by the extractPathFromUrl form, and
	 * the first match stops the loop.
	 */
	public boolean isUrlFound(String[] arUrls) {
		boolean matchFound = false;
		try {

			if(ConfigStore2.isFeatureEnabled(appContext, "URL_FILTERING"))
			{
				if (arUrls != null)
				{

					AppLogger.logInfo("[isUrlFound]  isUrlFound: " + arUrls.length);
					String bUrl = currentUrl;
					String userEnteredUrl = "";
					for (int j = 0; j < arUrls.length; j++) {
						userEnteredUrl = arUrls[j];
						AppLogger.logInfo("Url : userEnteredUrl" + userEnteredUrl);
						AppLogger.logInfo("Url : bUrl" + bUrl);
						matchFound = compareHosts(bUrl, userEnteredUrl);
						if (matchFound) {
							break;
						}
						String result = extractPathFromUrl(userEnteredUrl);
						matchFound = compareUrls(bUrl, result);
						if (matchFound) {
							break;
						}


					}
				} else {
					matchFound = false;
				}
			}
			else
			{
				ErrorLogger.getInstance(appContext).log("[VPNDataChangeHandler]:URL_FILTERING is disabled");
				matchFound = false;
			}
		}
		catch (Exception e)
		{
			ErrorLogger.getInstance(appContext).log(logBuilder.toString() + e.toString()+"\r\n[VPNDataChangeHandler]: exception  error in sendHttpGetRequest");
		}
		return matchFound;
	}





	/**
	 * A case-insensitive suffix test done by reversing both strings: "mail.example.com" against
	 * "example.com/x" compares "moc.elpmaxe" with the first 11 reversed chars of the URL and
	 * matches. An entry longer than bUrl makes subSequence throw, which returns false.
	 */
	private boolean endsWithDomain(String bUrl, String userEnteredUrl) {
		try
		{
			String reverseOfEnter = userEnteredUrl;
			if(userEnteredUrl.contains("/")) {

				reverseOfEnter = userEnteredUrl.substring(0, userEnteredUrl.indexOf("/"));
			}
			String reverseString1 = new StringBuilder(bUrl).reverse().toString();
			String reverseString2 = new StringBuilder(reverseOfEnter).reverse().toString();
			String testString = reverseString1.subSequence(0, reverseString2.length()).toString();
			return testString.equalsIgnoreCase(reverseString2);
		}
		catch(Exception e){
			return false;
		}
	}
    /**
     * Only categoryId and currentUrl reach the block screen, passed through static fields that are
     * set before the activity starts. FLAG_ACTIVITY_NEW_TASK is needed because appContext is the
     * application object, not an Activity.
     */
    @TargetApi(3)
	public void notifyBlock(String host, int categoryId, String urlSource, String hint) {
		try {
			// Shows the block screen for the URL just blocked, over the browser (urlSource)
			BlockedScreenActivity.blockCategoryId = categoryId;
			BlockedScreenActivity.blockedUrl = this.currentUrl;
			Intent intent = new Intent(appContext, BlockedScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		} catch (Exception e) {
			ErrorLogger.getInstance(appContext).log("[VPNDataChangeHandler] inside notifyBlock() Exception is :" + e.toString());
		}
	}

}
