// Stand-in for the app's dream web service, which cannot be had here: a small SOAP 1.1 server on
// 127.0.0.1 at /service.svc answering SennikSearchLimitedLang and SennikGetItemByNameLimitedLang
// from its own data file, dreams.txt. Start it with: mvn compile exec:java [-Dexec.args=PORT]
package dreamservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class DreamService {
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String ACTION_PREFIX = NAMESPACE + "IGaleriaSekretService/";

	/** Entries by lower-case name; each holds its description and its sub-entries in order. */
	private final Map<String, Entry> entries = new TreeMap<String, Entry>();
	private final HttpServer server;

	private static class Entry {
		final String name;
		final String description;
		final List<Entry> subEntries = new ArrayList<Entry>();

		Entry(String line) {
			int bar = line.indexOf('|');
			name = line.substring(0, bar).trim();
			description = line.substring(bar + 1).trim();
		}
	}

	/** Starts the service on 127.0.0.1; port 0 takes a free one. */
	public DreamService(int port) throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				DreamService.class.getResourceAsStream("dreams.txt"), StandardCharsets.UTF_8))) {
			Entry last = null;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.startsWith(">")) {
					last.subEntries.add(new Entry(line.substring(1)));
				} else if (!line.startsWith("#") && !line.isBlank()) {
					last = new Entry(line);
					entries.put(last.name.toLowerCase(), last);
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/service.svc", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element call = firstElement(firstElement(envelope));
			String method = call.getLocalName();
			String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
			if (!action.equals(ACTION_PREFIX + method)) {
				throw new IllegalArgumentException("SOAPAction " + action + " does not match " + method);
			}
			String result;
			if (method.equals("SennikSearchLimitedLang")) {
				result = search(text(call, "name"), Integer.parseInt(text(call, "volume")));
			} else if (method.equals("SennikGetItemByNameLimitedLang")) {
				result = details(text(call, "name"));
			} else {
				throw new IllegalArgumentException("unknown method " + method);
			}
			body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>" + result + "</"
					+ method + "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></s:Fault>";
		}
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** The entries whose name starts with the prefix, ignoring case, in order, at most volume. */
	private String search(String prefix, int volume) {
		StringBuilder hits = new StringBuilder("<SI>");
		int count = 0;
		for (Entry entry : entries.values()) {
			if (count < volume && entry.name.toLowerCase().startsWith(prefix.toLowerCase())) {
				hits.append(item(entry));
				count++;
			}
		}
		return hits.append("</SI>").toString();
	}

	/** The entry of that name with its sub-entries, or an empty result for a name it lacks. */
	private String details(String name) {
		Entry entry = entries.get(name.trim().toLowerCase());
		if (entry == null) {
			return "";
		}
		StringBuilder subEntries = new StringBuilder();
		for (Entry subEntry : entry.subEntries) {
			subEntries.append(item(subEntry));
		}
		return "<SI><N>" + escape(entry.name) + "</N><D>" + escape(entry.description) + "</D><S>" + subEntries
				+ "</S></SI>";
	}

	private static String item(Entry entry) {
		return "<SennikItem><N>" + escape(entry.name) + "</N><D>" + escape(entry.description) + "</D></SennikItem>";
	}

	private static String text(Element parent, String name) {
		return parent.getElementsByTagNameNS(NAMESPACE, name).item(0).getTextContent();
	}

	private static Element firstElement(Element parent) {
		for (org.w3c.dom.Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		DreamService service = new DreamService(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Dream service stand-in on http://127.0.0.1:" + service.getPort()
				+ "/service.svc; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
				+ service.getPort());
	}
}
