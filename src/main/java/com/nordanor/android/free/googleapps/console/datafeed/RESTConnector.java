package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ObjectParser;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.google.api.client.xml.XmlObjectParser;
import com.nordanor.android.free.googleapps.console.datafeed.contacts.GoogleAppsContactFeed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;

/**
 * HTTP client of the Google Apps APIs: the provisioning and profile feeds (Atom with
 * apps:property), the audit log and the group settings (JSON). Every call sends the account's
 * token; 401 throws TokenExpiredException, 304 (an etag sent as If-None-Match)
 * DataNotModifiedException, the provisioning error document AppsForYourDomainException and any
 * other error HttpResponseException.
 */
public class RESTConnector {

	/**
	 * When set (system property googleapps.api.url), every endpoint is served from this base URL
	 * instead of Google's hosts.
	 */
	public static String baseUrl = System.getProperty("googleapps.api.url");

	private static final String APPS_HOST = "https://apps-apis.google.com";
	private static final String PROFILES_HOST = "https://www.google.com";
	private static final String APIS_HOST = "https://www.googleapis.com";
	/** The audit log's application id of the control panel. */
	private static final String ADMIN_APPLICATION_ID = "207535951991";
	private static final String[] DOMAIN_SETTINGS = { "general/organizationName",
			"general/defaultLanguage", "general/currentNumberOfUsers", "general/maximumNumberOfUsers",
			"accountInformation/edition", "accountInformation/creationTime" };

	private static final HttpTransport TRANSPORT = new NetHttpTransport();
	private static final XmlNamespaceDictionary ATOM = new XmlNamespaceDictionary()
			.set("", "http://www.w3.org/2005/Atom")
			.set("apps", "http://schemas.google.com/apps/2006")
			.set("gd", "http://schemas.google.com/g/2005");
	private static final XmlNamespaceDictionary PLAIN_XML = new XmlNamespaceDictionary().set("", "");
	private static final ObjectParser XML_PARSER = new XmlObjectParser(ATOM);
	private static final ObjectParser JSON_PARSER = new JsonObjectParser(new GsonFactory());

	private static GenericUrl url(String host, String path) {
		return new GenericUrl((baseUrl != null ? baseUrl : host) + path);
	}

	/**
	 * Sends a GET; returns null for 304 Not Modified, throws for any other error.
	 */
	private static HttpResponse execute(GenericUrl url, String token, String etag, ObjectParser parser)
			throws IOException {
		HttpRequest request = TRANSPORT.createRequestFactory().buildGetRequest(url);
		request.getHeaders().setAuthorization("GoogleLogin auth=" + token);
		if (etag != null)
			request.getHeaders().setIfNoneMatch(etag);
		request.setParser(parser);
		request.setThrowExceptionOnExecuteError(false);
		HttpResponse response = request.execute();
		if (response.isSuccessStatusCode())
			return response;
		if (response.getStatusCode() == 304) {
			response.disconnect();
			return null;
		}
		if (response.getStatusCode() == 401)
			throw new TokenExpiredException(response);
		String body = response.parseAsString();
		response.disconnect();
		String type = response.getContentType();
		if (type != null && type.contains("xml") && body.contains("AppsForYourDomainErrors")) {
			AppsForYourDomainException.Errors errors = new XmlObjectParser(PLAIN_XML)
					.parseAndClose(new StringReader(body), AppsForYourDomainException.Errors.class);
			if (errors.error != null)
				throw new AppsForYourDomainException(response, errors.error);
		}
		throw new HttpResponseException.Builder(response.getStatusCode(), response.getStatusMessage(),
				response.getHeaders()).setContent(body).build();
	}

	private static <T> T get(GenericUrl url, String token, ObjectParser parser, Class<T> type)
			throws IOException {
		return execute(url, token, null, parser).parseAs(type);
	}

	public static DomainInfo getDomainInfo(String domain, String email, String token, Date since,
			String etag) throws IOException {
		DomainInfo info = new DomainInfo();
		info.domain = domain;
		for (String setting : DOMAIN_SETTINGS) {
			info.addProperties(get(url(APPS_HOST, "/a/feeds/domain/2.0/" + domain + "/" + setting),
					token, XML_PARSER, DomainInfo.class));
		}
		info.addProperties(get(url(APPS_HOST, "/a/feeds/customer/2.0/customerId"), token, XML_PARSER,
				DomainInfo.class));
		return info;
	}

	public static String getCustomerId(String email, String domain, String token) throws IOException {
		return get(url(APPS_HOST, "/a/feeds/customer/2.0/customerId"), token, XML_PARSER,
				DomainInfo.class).get("customerId");
	}

	public static UserList getUserList(String domain, String email, String token, String startUser)
			throws IOException {
		return getPage("/a/feeds/user/2.0/" + domain, token, startUser, UserList.class);
	}

	public static GroupList getGroupList(String domain, String email, String token, String startGroup)
			throws IOException {
		return getPage("/a/feeds/group/2.0/" + domain, token, startGroup, GroupList.class);
	}

	/** One page of a provisioning feed, from its first entry or from the entry named. */
	private static <T> T getPage(String path, String token, String start, Class<T> type) throws IOException {
		GenericUrl url = url(APPS_HOST, path);
		if (start != null)
			url.set("start", start);
		return get(url, token, XML_PARSER, type);
	}

	public static GroupList getGroupsForMember(String domain, String memberEmail, String email,
			String token) throws IOException {
		GenericUrl url = url(APPS_HOST, "/a/feeds/group/2.0/" + domain);
		url.set("member", memberEmail);
		url.set("directOnly", "false");
		return get(url, token, XML_PARSER, GroupList.class);
	}

	public static GroupMembersList getGroupMembers(String domain, String groupEmail, String email,
			String token) throws IOException {
		return get(url(APPS_HOST, "/a/feeds/group/2.0/" + domain + "/" + groupEmail + "/member"),
				token, XML_PARSER, GroupMembersList.class);
	}

	public static AliasesList getAliases(String domain, String username, String email, String token)
			throws IOException {
		GenericUrl url = url(APPS_HOST, "/a/feeds/alias/2.0/" + domain);
		url.set("userEmail", username);
		return get(url, token, XML_PARSER, AliasesList.class);
	}

	public static GoogleAppsUserFeed getUserFeed(String domain, String username, String email,
			String token, Date since) throws IOException, DataNotModifiedException {
		return get(url(APPS_HOST, "/a/feeds/user/2.0/" + domain + "/" + username), token,
				XML_PARSER, GoogleAppsUserFeed.class);
	}

	/**
	 * The user's profile entry, whose photo link carries the photo's etag; throws
	 * DataNotModifiedException when the entry still has the etag given.
	 */
	public static GoogleAppsContactFeed getContactFeed(String domain, String username, String email,
			String token, String etag) throws IOException, DataNotModifiedException {
		String user = username.substring(0, username.indexOf('@') < 0 ? username.length() : username.indexOf('@'));
		HttpResponse response = execute(url(PROFILES_HOST, "/m8/feeds/profiles/domain/" + domain
				+ "/full/" + user), token, etag, XML_PARSER);
		if (response == null)
			throw new DataNotModifiedException();
		return response.parseAs(GoogleAppsContactFeed.class);
	}

	public static byte[] getUserPhoto(String photoUri, String token, String etag)
			throws IOException, DataNotModifiedException {
		HttpResponse response = execute(new GenericUrl(photoUri), token, etag, XML_PARSER);
		if (response == null)
			throw new DataNotModifiedException();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			response.download(bytes);
			return bytes.toByteArray();
		} finally {
			response.disconnect();
		}
	}

	public static GoogleAppsGroupDetailInfo getGroupDetailInfo(String domain, String groupEmail,
			String email, String token, Date since, String etag)
			throws IOException, DataNotModifiedException {
		GenericUrl url = url(APIS_HOST, "/groups/v1/groups/" + groupEmail);
		url.set("alt", "json");
		HttpResponse response = execute(url, token, etag, JSON_PARSER);
		if (response == null)
			throw new DataNotModifiedException();
		GoogleAppsGroupDetailInfo info = response.parseAs(GoogleAppsGroupDetailInfo.class);
		info.currentState = 1;
		return info;
	}

	/**
	 * One page of the admin audit log, newest first, optionally filtered by event name, actor and
	 * time window (RFC 3339), continuing from a continuation token.
	 */
	public static AdminLogList getAdminLog(String domain, String email, String token,
			String customerId, String eventName, String actorEmail, String continuationToken,
			String startTime, String endTime) throws IOException {
		GenericUrl url = url(APIS_HOST, "/apps/reporting/audit/v1/" + customerId + "/"
				+ ADMIN_APPLICATION_ID);
		String[] params = { "eventName", eventName, "actorEmail", actorEmail, "continuationToken",
				continuationToken, "startTime", startTime, "endTime", endTime };
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null)
				url.set(params[i], params[i + 1]);
		}
		return get(url, token, JSON_PARSER, AdminLogList.class);
	}
}
