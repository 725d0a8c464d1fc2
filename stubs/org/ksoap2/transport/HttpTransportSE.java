// Stand-in for the ksoap2 library's HttpTransportSE (not served by any registry here): posts the
// envelope's request as a SOAP 1.1 message and reads the reply into SoapObjects. An element with
// child elements becomes a SoapObject named "anyType", one with only text that text, and an empty
// one a SoapObject with no properties.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Only IOException is thrown here, and an unreadable reply is wrapped in one. ksoap2's call
	 * throws XmlPullParserException for such a reply.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<v:Envelope xmlns:v=\"").append(SOAP_NS).append("\"><v:Body><")
				.append(request.getName()).append(" xmlns=\"").append(request.getNamespace()).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.getPropertyName(i);
			xml.append('<').append(name).append('>').append(escape(String.valueOf(request.getProperty(i))))
					.append("</").append(name).append('>');
		}
		xml.append("</").append(request.getName()).append("></v:Body></v:Envelope>");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			Element body;
			try (InputStream in = connection.getInputStream()) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
				body = firstChild(firstChild(root));
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException("unreadable SOAP reply", e);
			}
			if (body == null || "Fault".equals(body.getLocalName())) {
				throw new IOException("SOAP fault: " + (body == null ? "empty body" : body.getTextContent()));
			}
			envelope.bodyIn = read(body);
		} finally {
			connection.disconnect();
		}
	}

	private static Object read(Element element) {
		if (firstChild(element) == null && element.getTextContent().length() > 0) {
			return element.getTextContent();
		}
		SoapObject object = new SoapObject(element.getNamespaceURI(), "anyType");
		for (Element child = firstChild(element); child != null; child = next(child)) {
			object.addProperty(child.getLocalName(), read(child));
		}
		return object;
	}

	private static Element firstChild(Node node) {
		Node child = node == null ? null : node.getFirstChild();
		return child == null || child instanceof Element ? (Element) child : next(child);
	}

	private static Element next(Node node) {
		Node sibling = node.getNextSibling();
		while (sibling != null && !(sibling instanceof Element)) {
			sibling = sibling.getNextSibling();
		}
		return (Element) sibling;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
