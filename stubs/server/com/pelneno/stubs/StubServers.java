// Replaces the reload backend (the SOAP .asmx services), the JSON API (fcm.*.example/api) and the UPay payment gateway: in-memory state seeded from stub-data.properties.
package com.pelneno.stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Starts the stub proxy and answers what it hands over: SOAP by its SOAPAction (or body element)
 * on any .asmx path, the JSON API under /api/, the gateway at /UPay/Payment.aspx. The static
 * setters and getters below are the hooks tests use.
 */
public final class StubServers {
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String DATA = "stub-data.properties";

	/** A PIN in stock; free while lock is null. */
	private static final class Item {
		String telco, prod, price, pin, serial, expiry, lock;
		Order order;
	}

	private static final class Order {
		String id, phone, email, refCode, amount, user, password, txn = "0", date;
		Item item;
		boolean paid, gatewayPaid;
	}

	private static StubProxy proxy;
	private static final List<Item> stock = new ArrayList<Item>();
	private static final Map<String, Item> locks = new HashMap<String, Item>();
	private static final Map<String, Order> orders = new HashMap<String, Order>();
	private static final Map<String, BigDecimal> vouchers = new HashMap<String, BigDecimal>();
	private static final Set<String> usedVouchers = new HashSet<String>();
	private static final Map<String, BigDecimal[]> fees = new HashMap<String, BigDecimal[]>();
	private static final Map<String, String> versions = new HashMap<String, String>();
	private static final Map<String, BigDecimal> charges = new HashMap<String, BigDecimal>();
	private static final Set<String> reloads = new HashSet<String>();
	private static Map<String, String> registration = new HashMap<String, String>();
	private static BigDecimal gst = BigDecimal.ZERO;
	private static String maintenance;
	private static long nextOrder, nextTxn;

	/**
	 * Starts the proxy once and points the JVM's http and https proxy at it. The TLS key is the
	 * keystore named by javax.net.ssl.trustStore, the one the JVM trusts.
	 */
	public static synchronized void start() throws Exception {
		if (proxy != null) {
			return;
		}
		reset();
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		proxy = new StubProxy(tls);
		Thread t = new Thread(proxy, "stub-proxy");
		t.setDaemon(true);
		t.start();
		String port = String.valueOf(proxy.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
	}

	/** Forgets all state and seeds it again from the data file (class path, else stubs/server/...). */
	public static synchronized void reset() throws Exception {
		Properties data = new Properties();
		InputStream in = StubServers.class.getResourceAsStream(DATA);
		try (InputStream i = in != null ? in : new FileInputStream("stubs/server/com/pelneno/stubs/" + DATA)) {
			data.load(i);
		}
		stock.clear();
		locks.clear();
		orders.clear();
		vouchers.clear();
		usedVouchers.clear();
		fees.clear();
		versions.clear();
		charges.clear();
		reloads.clear();
		registration = new HashMap<String, String>();
		maintenance = null;
		nextTxn = 1;
		for (String key : data.stringPropertyNames()) {
			String[] k = key.split("\\."), v = data.getProperty(key).split(",");
			switch (k[0]) {
			case "stock":
				for (String entry : data.getProperty(key).split(";")) {
					String[] f = entry.trim().split("/");
					Item i = new Item();
					i.telco = k[1];
					i.prod = k[2];
					i.price = num(k[3]);
					i.pin = f[0];
					i.serial = f[1];
					i.expiry = f[2];
					stock.add(i);
				}
				break;
			case "voucher":
				vouchers.put(k[1], money(v[0]));
				if (v.length > 1) {
					usedVouchers.add(k[1]);
				}
				break;
			case "fee":
				fees.put(k[1], new BigDecimal[] { new BigDecimal(v[0].trim()), new BigDecimal(v[1].trim()) });
				break;
			case "gst":
				gst = new BigDecimal(v[0].trim());
				break;
			case "version":
				versions.put(k[1], v[0].trim());
				break;
			case "charge":
				charges.put(k[1], money(v[0]));
				break;
			case "order":
				nextOrder = Long.parseLong(v[0].trim());
				break;
			}
		}
	}

	/** Maintenance description the JSON API reports, or null for none. */
	public static synchronized void setMaintenance(String description) {
		maintenance = description;
	}

	public static synchronized void setLatestVersion(String applicationId, String version) {
		versions.put(applicationId, version);
	}

	/** Fields of the last register_fcm post (register_id, application_id, device_name, ...); empty if none. */
	public static synchronized Map<String, String> lastRegistration() {
		return new HashMap<String, String>(registration);
	}

	public static synchronized int freeStock(String telcoId, String price) {
		int n = 0;
		for (Item i : stock) {
			if (i.lock == null && i.telco.equals(telcoId) && i.price.equals(num(price))) {
				n++;
			}
		}
		return n;
	}

	/** Takes every free item of that telco and price out of stock. */
	public static synchronized void takeAllStock(String telcoId, String price) {
		while (reserve(telcoId, null, num(price)) != null) {
		}
	}

	/** Lets the gateway answer paid ("00") for this order from now on. */
	public static synchronized void markPaid(String orderId) {
		Order o = orders.get(orderId);
		if (o != null) {
			o.gatewayPaid = true;
		}
	}

	public static synchronized boolean voucherUsed(String code) {
		return usedVouchers.contains(code);
	}

	/** A new order of that price holding a free stock item (if any left), paid or not; returns its id. */
	public static synchronized String createOrder(String phone, String price, boolean paid) {
		Order o = newOrder(reserve(null, null, num(price)), phone, "", "", num(price));
		if (paid) {
			o.paid = true;
			o.txn = txn();
		}
		return o.id;
	}

	/** Answers one request: {status line, content type, body[, Location]}. */
	static String[] handle(String path, String query, Map<String, String> headers, String body) throws Exception {
		if (path.endsWith(".asmx")) {
			return soap(headers.get("soapaction"), body);
		}
		if (path.equals("/UPay/Payment.aspx")) {
			return gateway(form(query));
		}
		if (path.startsWith("/api/")) {
			return json(path.substring(5), form(body));
		}
		return new String[] { "404 Not Found", "text/plain", "No stub at " + path };
	}

	private static String[] soap(String action, String body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element call = child(f.newDocumentBuilder().parse(new InputSource(new StringReader(body)))
				.getElementsByTagNameNS(SOAP_NS, "Body").item(0), null);
		Map<String, String> p = new HashMap<String, String>();
		for (Element e = child(call, null); e != null; e = child(call, e)) {
			p.put(e.getLocalName(), e.getTextContent());
		}
		String op = action == null ? "" : action.replace("\"", "");
		op = op.substring(op.lastIndexOf('/') + 1);
		if (op.isEmpty()) {
			op = call.getLocalName();
		}
		String result, fault;
		try {
			result = backend(op, p);
			fault = "Unknown method " + op;
		} catch (Exception e) {
			result = null;
			fault = e.toString();
		}
		if (result == null) {
			return new String[] { "500 Internal Server Error", "text/xml; charset=utf-8", envelope(
					"<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xml(fault) + "</faultstring></soap:Fault>") };
		}
		return new String[] { "200 OK", "text/xml; charset=utf-8", envelope("<" + op + "Response xmlns=\""
				+ call.getNamespaceURI() + "\"><" + op + "Result>" + xml(result) + "</" + op + "Result></" + op + "Response>") };
	}

	/** The reload backend's methods; null for an unknown one. */
	private static synchronized String backend(String op, Map<String, String> p) {
		Order o;
		BigDecimal v;
		String code;
		switch (op) {
		case "LockAStock":
			Item i = reserve(p.get("sTelcoID"), p.get("sProdID"), num(p.get("dblPrice")));
			return i == null ? "false" : i.lock;
		case "UnlockAStock":
			i = locks.get(p.get("sLock"));
			if (i == null || i.order != null && i.order.paid) {
				return "false";
			}
			locks.remove(i.lock);
			i.lock = null;
			if (i.order != null) {
				i.order.item = null;
				i.order = null;
			}
			return "true";
		case "GetOrderID":
			i = locks.get(p.get("sLock"));
			if (i == null) {
				return "false";
			}
			o = i.order != null ? i.order : newOrder(i, p.get("sMobileNo"), p.get("sEmail"), p.get("sRefCode"), i.price);
			return o.id + "," + o.user + "," + o.password;
		case "getserviceFee":
			o = orders.get(p.get("order_id"));
			BigDecimal[] rule = fees.get(p.get("payment_id"));
			if (o == null || rule == null) {
				return "false";
			}
			BigDecimal amount = money(o.amount);
			BigDecimal charge = rule[0].add(amount.multiply(rule[1]).movePointLeft(2)).setScale(2, RoundingMode.HALF_UP);
			BigDecimal tax = charge.multiply(gst).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
			BigDecimal fee = charge.add(tax);
			return amount + "," + fee + "," + amount.add(fee) + "," + charge + "," + tax;
		case "DeductVoucherAmount":
			code = p.get("_voucherCode");
			v = vouchers.get(code);
			if (v == null) {
				return "Voucher doesn't exist";
			}
			if (usedVouchers.contains(code)) {
				return "This voucher has already been used";
			}
			return less(money(p.get("_topupAmount")), v) + "," + v;
		case "UseVoucher":
			code = p.get("_voucherCode");
			return String.valueOf(vouchers.containsKey(code) && usedVouchers.add(code));
		case "voucher_mobile":
			code = p.get("voucherCode");
			o = orders.get(p.get("orderNo"));
			String why = !vouchers.containsKey(code) ? "Not found"
					: usedVouchers.contains(code) ? "voucherAvailed" : o == null ? "Order not found" : null;
			if (why != null) {
				return "false," + code + ",0," + why;
			}
			return "true," + code + "," + money(o.amount) + "," + less(money(o.amount), vouchers.get(code));
		case "GetPaymentStatus_New":
			o = orders.get(p.get("sOrderID"));
			if (o == null) {
				return "false";
			}
			i = o.paid ? o.item : null;
			return (o.paid ? "00," : "11,") + o.txn + "," + o.date + ","
					+ (i == null ? "0,0,0" : i.pin + "," + i.expiry + "," + i.serial) + ",false";
		case "GetReloadDetails":
			o = orders.get(p.get("sOrderID"));
			return o == null || !o.paid || o.item == null ? "false" : o.item.pin + "," + o.item.serial;
		case "MaxisEReload":
			return String.valueOf(charges.containsKey(p.get("ProductID"))
					&& money(p.get("PaidAmt")).compareTo(money(p.get("reloadAmt"))) >= 0
					&& reloads.add(p.get("fpxtransaction")));
		case "GetServiceCharge":
			v = charges.get(p.get("productID"));
			return v == null ? "false" : v.toString();
		default:
			return null;
		}
	}

	/**
	 * The gateway: redirects to returnUrl with status "00" (paid, only after markPaid), "11" (not
	 * paid) or "false" (unknown order or wrong userName/password).
	 */
	private static synchronized String[] gateway(Map<String, String> q) throws Exception {
		Order o = orders.get(q.get("orderId"));
		String status = "false", txn = "0", date = now();
		if (o != null && o.user.equals(q.get("userName")) && o.password.equals(q.get("password"))) {
			if (!o.paid) {
				o.txn = txn();
				o.date = date;
				o.paid = o.gatewayPaid;
			}
			status = o.paid ? "00" : "11";
			txn = o.txn;
			date = o.date;
		}
		return new String[] { "302 Found", "text/plain", "", q.get("returnUrl") + "?status=" + enc(status)
				+ "&orderId=" + enc(String.valueOf(q.get("orderId"))) + "&transactionId=" + enc(txn) + "&dateTime=" + enc(date) };
	}

	private static synchronized String[] json(String api, Map<String, String> f) {
		String r;
		switch (api) {
		case "check_version":
			String latest = versions.get(f.get("application_id"));
			r = latest != null && older(f.get("app_version"), latest)
					? "{\"result\":\"false\",\"errMsg\":\"Old Version\"}" : "{\"result\":\"true\"}";
			break;
		case "check_maintenance":
			r = maintenance == null ? "{\"result\":\"false\"}" : "{\"result\":\"true\",\"maintenance_description\":\""
					+ maintenance.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
			break;
		case "register_fcm":
			if (f.get("register_id") != null) {
				registration = f;
			}
			r = "{\"result\":\"" + (f.get("register_id") != null) + "\"}";
			break;
		default:
			return new String[] { "404 Not Found", "text/plain", "No stub for /api/" + api };
		}
		return new String[] { "200 OK", "application/json", r };
	}

	private static Item reserve(String telco, String prod, String price) {
		for (Item i : stock) {
			if (i.lock == null && (telco == null || i.telco.equals(telco)) && (prod == null || i.prod.equals(prod))
					&& i.price.equals(price)) {
				i.lock = UUID.randomUUID().toString();
				locks.put(i.lock, i);
				return i;
			}
		}
		return null;
	}

	private static Order newOrder(Item item, String phone, String email, String refCode, String amount) {
		Order o = new Order();
		o.id = String.valueOf(nextOrder++);
		o.phone = phone;
		o.email = email;
		o.refCode = refCode;
		o.amount = amount;
		o.user = "U" + o.id;
		o.password = UUID.randomUUID().toString().substring(0, 8);
		o.date = now();
		o.item = item;
		if (item != null) {
			item.order = o;
		}
		orders.put(o.id, o);
		return o;
	}

	/** Whether version a is older than b, comparing the dot-separated numbers. */
	private static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d < 0;
			}
		}
		return false;
	}

	private static int part(String[] parts, int i) {
		return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
	}

	/** The next element child of parent after prev (the first when prev is null). */
	private static Element child(Node parent, Element prev) {
		for (Node n = prev != null ? prev.getNextSibling() : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Map<String, String> form(String s) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String num(String s) {
		return new BigDecimal(s.trim()).stripTrailingZeros().toPlainString();
	}

	private static BigDecimal money(String s) {
		return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
	}

	/** a - b, not below 0.00. */
	private static BigDecimal less(BigDecimal a, BigDecimal b) {
		return a.subtract(b).max(BigDecimal.ZERO).setScale(2);
	}

	private static String txn() {
		return String.format("TX%06d", nextTxn++);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
