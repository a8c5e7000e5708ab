// A small stand-in for the ksoap2-android library, written for this project.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Writes a SOAP 1.1 request from a SoapObject and reads the result text of the reply. */
public class SoapSerializationEnvelope extends SoapEnvelope {
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/** .NET style: parameters are written in the method's namespace, which is what this stand-in always does. */
	public boolean dotNet;
	private SoapObject request;
	private Object response;

	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		this.request = request;
	}

	/** The reply's result as a SoapPrimitive, or null when the reply had no result element. */
	public Object getResponse() {
		return response;
	}

	/** The request document; used by HttpTransportSE. */
	public byte[] writeRequest() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(SOAP_NS).append("\"><soap:Body><").append(request.name)
				.append(" xmlns=\"").append(escape(request.namespace)).append("\">");
		for (PropertyInfo p : request.properties) {
			sb.append('<').append(p.name).append('>')
					.append(p.value == null ? "" : escape(p.value.toString()))
					.append("</").append(p.name).append('>');
		}
		sb.append("</").append(request.name).append("></soap:Body></soap:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Reads a reply; used by HttpTransportSE. A SOAP fault throws an IOException with its faultstring. */
	public void parseResponse(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("Bad SOAP reply: " + e, e);
		}
		Element answer = firstChild(doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0));
		if (answer == null) {
			throw new IOException("SOAP reply without a body");
		}
		if ("Fault".equals(answer.getLocalName())) {
			Node text = answer.getElementsByTagName("faultstring").item(0);
			throw new IOException("SOAP fault: " + (text == null ? "" : text.getTextContent()));
		}
		Element result = firstChild(answer);
		response = result == null ? null : new SoapPrimitive(result.getTextContent());
	}

	private static Element firstChild(Node node) {
		for (Node n = node == null ? null : node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
