/*
 * Stand-in for two servers that can't be had here, on one loopback HTTP server (port 80, where the
 * app's URLs point; stubs/hosts maps their names to 127.0.0.1):
 * - the DDNS server: /dynlink/get_domain_list.aspx?comment=X answers the rows of stubs/ddns.txt
 *   (domain|comment) whose comment contains X, as <dns><domain/><comment/></dns> XML;
 * - the notice server: /m_notice_max.php answers the newest notice id of stubs/notices.txt (id|title)
 *   as digits, /m_notice_title.php?e_seq=N that notice's title in EUC-KR.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class WebStandIn {
	private final HttpServer server;

	public WebStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
		server.createContext("/dynlink/get_domain_list.aspx", this::ddns);
		server.createContext("/m_notice_max.php", this::noticeMax);
		server.createContext("/m_notice_title.php", this::noticeTitle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static List<String> rows(String file) throws IOException {
		return Files.readAllLines(Paths.get("stubs", file), StandardCharsets.UTF_8);
	}

	private static String query(HttpExchange ex, String name) {
		String q = ex.getRequestURI().getRawQuery();
		for (String pair : q == null ? new String[0] : q.split("&"))
			if (pair.startsWith(name + "="))
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return "";
	}

	private void ddns(HttpExchange ex) throws IOException {
		String comment = query(ex, "comment");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><list>");
		for (String row : rows("ddns.txt")) {
			String[] f = row.split("\\|", 2);
			if (f.length == 2 && !comment.isEmpty() && f[1].contains(comment))
				xml.append("<dns><domain>").append(escape(f[0])).append("</domain><comment>")
						.append(escape(f[1])).append("</comment></dns>");
		}
		send(ex, "text/xml; charset=utf-8", xml.append("</list>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private void noticeMax(HttpExchange ex) throws IOException {
		int max = 0;
		for (String row : rows("notices.txt"))
			if (row.contains("|"))
				max = Math.max(max, Integer.parseInt(row.split("\\|", 2)[0]));
		send(ex, "text/plain", String.valueOf(max).getBytes(StandardCharsets.US_ASCII));
	}

	private void noticeTitle(HttpExchange ex) throws IOException {
		String seq = query(ex, "e_seq");
		for (String row : rows("notices.txt")) {
			String[] f = row.split("\\|", 2);
			if (f.length == 2 && f[0].equals(seq)) {
				send(ex, "text/plain; charset=euc-kr", f[1].getBytes(Charset.forName("EUC-KR")));
				return;
			}
		}
		ex.sendResponseHeaders(404, -1);
		ex.close();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
