// Stand-in for Google's servers (the Google Apps provisioning and profile feeds, the admin audit
// log and the group settings API), which can't be reached here. A small HTTP server on a free port
// of 127.0.0.1 that answers the calls RESTConnector makes, in the same formats, computed from the
// domain in its data file (sample-domain.json): paging with next links, filters, etags with 304,
// 401 for an unknown token, 403 for a token without rights to the domain and the provisioning
// error document for a user that doesn't exist.
package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class AppsApiServer {

	/** The data file's model; tests may change it between syncs. */
	public static class Domain {
		public String domain;
		public String customerId;
		public Map<String, String> settings = new LinkedHashMap<String, String>();
		/** token -> the account it signs in */
		public Map<String, String> tokens = new HashMap<String, String>();
		public List<User> users = new ArrayList<User>();
		public List<Group> groups = new ArrayList<Group>();
		public List<Event> events = new ArrayList<Event>();
	}

	public static class User {
		public String email, firstName, lastName, photo;
		public boolean isAdmin, isSuspended, agreedToTerms, changePasswordAtNextLogin, ipWhitelisted;
		public List<String> aliases = new ArrayList<String>();
	}

	public static class Group {
		public String email, name, description, emailPermission, permissionPreset;
		public Map<String, Object> settings = new LinkedHashMap<String, Object>();
		public List<Member> members = new ArrayList<Member>();
	}

	public static class Member {
		public String id, type = "User";
		public boolean owner;
	}

	public static class Event {
		public long id;
		public String time, actor, ip, type, name;
		public Map<String, String> parameters = new LinkedHashMap<String, String>();
	}

	static final String APPLICATION_ID = "207535951991";
	/**
	 * Pages hold 3 users, 2 groups and 4 log entries, far fewer than the real Google feeds return
	 * per page, so the small sample domain already spans several pages.
	 */
	static final int USER_PAGE = 3, GROUP_PAGE = 2, LOG_PAGE = 4;

	public final Domain data;
	/** The paths asked for, in order. */
	public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public AppsApiServer(Path dataFile) throws IOException {
		data = new Gson().fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), Domain.class);
		// Serves plain HTTP on a free port of the loopback address, whereas the real Google APIs
		// are served over HTTPS from Google's own hosts.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static class Reply extends Exception {
		final int status;
		final String type, body;
		final byte[] bytes;

		Reply(int status, String type, String body) {
			this(status, type, body, null);
		}

		Reply(int status, String type, String body, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.body = body;
			this.bytes = bytes;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = answer(exchange);
		} catch (Reply r) {
			reply = r;
		}
		byte[] body = reply.bytes != null ? reply.bytes : reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
		if (reply.type != null)
			exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.status == 304 || body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Reply answer(HttpExchange exchange) throws Reply {
		String path = exchange.getRequestURI().getPath();
		requests.add(path);
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String[] parts = path.substring(1).split("/");
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		// Tokens never expire here. A token is accepted only if it is a key in the data file's
		// map, with the GoogleLogin prefix removed, and any other token gets 401; the real sign-in
		// service issues tokens that do expire.
		String account = auth == null ? null : data.tokens.get(auth.replace("GoogleLogin auth=", ""));
		if (account == null)
			throw new Reply(401, "text/plain", "Token invalid");
		User caller = user(account);
		String pathDomain = path.startsWith("/a/feeds/customer") || path.startsWith("/groups") || path.startsWith("/apps")
				|| parts.length < 5 ? data.domain : parts[4];
		if (caller == null || !caller.isAdmin || !data.domain.equals(pathDomain))
			throw new Reply(403, "text/plain", "You are not authorized to access this API");
		String etag = exchange.getRequestHeaders().getFirst("If-None-Match");

		if (path.startsWith("/a/feeds/domain/2.0/")) {
			String setting = parts[5] + "/" + parts[6];
			String value = "general/currentNumberOfUsers".equals(setting) ? String.valueOf(data.users.size()) : data.settings.get(setting);
			if (value == null)
				throw error(1301, setting, "EntityDoesNotExist");
			return atom(entry(null, prop(parts[6], value)));
		}
		if (path.equals("/a/feeds/customer/2.0/customerId"))
			return atom(entry(null, prop("customerId", data.customerId) + prop("customerOrgUnitName", data.domain)));
		if (path.startsWith("/a/feeds/user/2.0/")) {
			if (parts.length > 5) {
				User user = user(parts[5]);
				if (user == null)
					throw error(1301, parts[5], "EntityDoesNotExist");
				return atom(userEntry(user));
			}
			List<User> users = new ArrayList<User>(data.users);
			users.sort(Comparator.comparing((User u) -> u.email));
			StringBuilder feed = new StringBuilder();
			String next = null;
			int count = 0;
			for (User user : users) {
				if (query.containsKey("start") && user.email.compareTo(query.get("start")) < 0)
					continue;
				if (count++ == USER_PAGE) {
					next = base(exchange) + path + "?start=" + user.email;
					break;
				}
				feed.append(userEntry(user));
			}
			return atom(feed(feed.toString(), next));
		}
		if (path.startsWith("/a/feeds/alias/2.0/")) {
			StringBuilder feed = new StringBuilder();
			User user = user(query.get("userEmail"));
			for (String alias : user == null ? new ArrayList<String>() : user.aliases)
				feed.append(entry(null, prop("aliasEmail", alias) + prop("userEmail", user.email)));
			return atom(feed(feed.toString(), null));
		}
		if (path.startsWith("/a/feeds/group/2.0/")) {
			if (parts.length > 6) {
				Group group = group(parts[5]);
				if (group == null)
					throw error(1301, parts[5], "EntityDoesNotExist");
				StringBuilder feed = new StringBuilder();
				for (Member member : group.members)
					feed.append(entry(null, prop("memberId", member.id) + prop("memberType", member.type)
							+ prop("directMember", "true") + prop("membershipType", member.owner ? "owner" : "member")));
				return atom(feed(feed.toString(), null));
			}
			List<Group> groups = new ArrayList<Group>(data.groups);
			groups.sort(Comparator.comparing((Group g) -> g.email));
			StringBuilder feed = new StringBuilder();
			String next = null;
			int count = 0;
			for (Group group : groups) {
				if (query.containsKey("member")) {
					if (isMember(group, query.get("member")))
						feed.append(groupEntry(group));
					continue;
				}
				if (query.containsKey("start") && group.email.compareTo(query.get("start")) < 0)
					continue;
				if (count++ == GROUP_PAGE) {
					next = base(exchange) + path + "?start=" + group.email;
					break;
				}
				feed.append(groupEntry(group));
			}
			return atom(feed(feed.toString(), next));
		}
		if (path.startsWith("/m8/feeds/profiles/domain/")) {
			User user = user(parts[6] + "@" + parts[4]);
			if (user == null)
				throw new Reply(404, "text/plain", "Contact not found");
			String photoLink = "<link rel='http://schemas.google.com/contacts/2008/rel#photo' type='image/*' href='"
					+ base(exchange) + "/m8/feeds/photos/profile/" + parts[4] + "/" + parts[6] + "'"
					+ (user.photo != null ? " gd:etag='" + etagOf(user.photo) + "'" : "") + "/>";
			String body = "<id>" + user.email + "</id><gd:name><gd:fullName>" + xml(user.firstName + " " + user.lastName)
					+ "</gd:fullName></gd:name>" + photoLink;
			String entryEtag = etagOf(body);
			if (entryEtag.equals(etag))
				throw new Reply(304, null, null);
			return atom("<entry gd:etag='" + entryEtag + "'>" + body + "</entry>");
		}
		if (path.startsWith("/m8/feeds/photos/profile/")) {
			User user = user(parts[5] + "@" + parts[4]);
			if (user == null || user.photo == null)
				throw new Reply(404, "text/plain", "Photo not found");
			if (etagOf(user.photo).equals(etag))
				throw new Reply(304, null, null);
			return new Reply(200, "image/png", null, Base64.getDecoder().decode(user.photo));
		}
		if (path.startsWith("/groups/v1/groups/")) {
			Group group = group(parts[3]);
			if (group == null)
				throw new Reply(404, "application/json", "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}");
			Map<String, Object> json = new LinkedHashMap<String, Object>();
			json.put("kind", "groupsSettings#groups");
			json.put("email", group.email);
			json.put("name", group.name);
			json.put("description", group.description);
			for (Map.Entry<String, Object> setting : group.settings.entrySet()) // JSON numbers are read as doubles
				json.put(setting.getKey(), setting.getValue() instanceof Double ? (Object) ((Double) setting.getValue()).longValue() : setting.getValue());
			return new Reply(200, "application/json", new Gson().toJson(json));
		}
		if (path.startsWith("/apps/reporting/audit/v1/")) {
			if (!data.customerId.equals(parts[4]))
				throw new Reply(403, "application/json", "{\"error\":{\"code\":403,\"message\":\"Forbidden\"}}");
			return new Reply(200, "application/json", auditLog(exchange, path, query));
		}
		throw new Reply(404, "text/plain", "Not found: " + path);
	}

	/**
	 * Newest first, filtered by eventName, actorEmail and the startTime..endTime window (both
	 * inclusive); a continuation token resumes the listing it was given with, at its entry.
	 */
	private String auditLog(HttpExchange exchange, String path, Map<String, String> query) throws Reply {
		String token = query.get("continuationToken");
		long from = Long.MAX_VALUE;
		if (token != null) {
			String[] tokenParts = token.split(":", 4);
			from = Long.parseLong(tokenParts[2]);
			query = query(tokenParts[3]);
		}
		long start = query.containsKey("startTime") ? millis(query.get("startTime")) : Long.MIN_VALUE;
		long end = query.containsKey("endTime") ? millis(query.get("endTime")) : Long.MAX_VALUE;
		List<Event> events = new ArrayList<Event>(data.events);
		events.sort(Comparator.comparing((Event e) -> millis(e.time)).thenComparing(e -> e.id).reversed());
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		String next = null;
		boolean reached = token == null;
		for (Event event : events) {
			long time = millis(event.time);
			reached |= event.id == from;
			if (!reached || time < start || time > end
					|| (query.containsKey("eventName") && !event.name.equals(query.get("eventName")))
					|| (query.containsKey("actorEmail") && !event.actor.equals(query.get("actorEmail"))))
				continue;
			if (items.size() == LOG_PAGE) {
				StringBuilder filters = new StringBuilder();
				for (String name : new String[] { "eventName", "actorEmail", "startTime", "endTime" })
					if (query.containsKey(name))
						filters.append(filters.length() > 0 ? "&" : "").append(name).append('=').append(encode(query.get(name)));
				next = base(exchange) + path + "?continuationToken=" + encode(time + ":" + APPLICATION_ID + ":" + event.id + ":" + filters);
				break;
			}
			items.add(item(event));
		}
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("kind", "audit#activities");
		json.put("items", items);
		if (next != null)
			json.put("next", next);
		return new Gson().toJson(json);
	}

	private Map<String, Object> item(Event event) {
		Map<String, Object> id = new LinkedHashMap<String, Object>();
		id.put("time", event.time);
		id.put("uniqQualifier", String.valueOf(event.id));
		id.put("applicationId", APPLICATION_ID);
		id.put("customerId", data.customerId);
		Map<String, Object> actor = new LinkedHashMap<String, Object>();
		actor.put("callerType", "USER");
		actor.put("email", event.actor);
		List<Map<String, String>> parameters = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, String> parameter : event.parameters.entrySet()) {
			Map<String, String> p = new LinkedHashMap<String, String>();
			p.put("name", parameter.getKey());
			p.put("value", parameter.getValue());
			parameters.add(p);
		}
		Map<String, Object> auditEvent = new LinkedHashMap<String, Object>();
		auditEvent.put("eventType", event.type);
		auditEvent.put("name", event.name);
		auditEvent.put("parameters", parameters);
		List<Object> events = new ArrayList<Object>();
		events.add(auditEvent);
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("kind", "audit#activity");
		item.put("id", id);
		item.put("actor", actor);
		item.put("ownerDomain", data.domain);
		item.put("ipAddress", event.ip);
		item.put("events", events);
		return item;
	}

	private boolean isMember(Group group, String memberId) {
		for (Member member : group.members) {
			if (member.id.equals(memberId) || ("Group".equals(member.type) && group(member.id) != null
					&& group(member.id) != group && isMember(group(member.id), memberId)))
				return true;
		}
		return false;
	}

	private User user(String email) {
		for (User user : data.users)
			if (user.email.equalsIgnoreCase(email))
				return user;
		return null;
	}

	private Group group(String email) {
		for (Group group : data.groups)
			if (group.email.equalsIgnoreCase(email))
				return group;
		return null;
	}

	private String userEntry(User user) {
		return entry(user.email, prop("userEmail", user.email) + prop("firstName", user.firstName)
				+ prop("lastName", user.lastName) + prop("isAdmin", "" + user.isAdmin)
				+ prop("isSuspended", "" + user.isSuspended) + prop("agreedToTerms", "" + user.agreedToTerms)
				+ prop("isChangePasswordAtNextLogin", "" + user.changePasswordAtNextLogin)
				+ prop("ipWhitelisted", "" + user.ipWhitelisted));
	}

	private String groupEntry(Group group) {
		return entry(group.email, prop("groupId", group.email) + prop("groupName", group.name)
				+ prop("emailPermission", group.emailPermission) + prop("permissionPreset", group.permissionPreset)
				+ prop("description", group.description));
	}

	private Reply error(int code, String input, String reason) {
		return new Reply(400, "application/xml", "<?xml version='1.0' encoding='UTF-8'?><AppsForYourDomainErrors><error errorCode='"
				+ code + "' invalidInput='" + xml(input) + "' reason='" + reason + "' /></AppsForYourDomainErrors>");
	}

	private static Reply atom(String body) {
		return new Reply(200, "application/atom+xml", "<?xml version='1.0' encoding='UTF-8'?>"
				+ body.replaceFirst("^<(feed|entry)", "<$1 xmlns='http://www.w3.org/2005/Atom' xmlns:apps='http://schemas.google.com/apps/2006' xmlns:gd='http://schemas.google.com/g/2005'"));
	}

	private static String feed(String entries, String next) {
		return "<feed>" + (next == null ? "" : "<link rel='next' type='application/atom+xml' href='" + xml(next) + "'/>") + entries + "</feed>";
	}

	private static String entry(String id, String properties) {
		return "<entry>" + (id == null ? "" : "<id>" + xml(id) + "</id>") + properties + "</entry>";
	}

	private static String prop(String name, String value) {
		return value == null ? "" : "<apps:property name='" + xml(name) + "' value='" + xml(value) + "'/>";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	private static String etagOf(String content) {
		return "\"" + Integer.toHexString(content.hashCode()) + "\"";
	}

	private static String base(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}

	private static long millis(String time) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(time.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSSX" : "yyyy-MM-dd'T'HH:mm:ssX");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(time).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(time, e);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&"))
				query.put(decode(pair.substring(0, pair.indexOf('='))), decode(pair.substring(pair.indexOf('=') + 1)));
		return query;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
