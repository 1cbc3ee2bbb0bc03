/*
 * Stand-in for the published spreadsheet pages that RSSParser reads. It publishes each sheet of a
 * folder, NAME.tsv (a heading row, then one tab-separated row a post), at /NAME as a page like the
 * real one: a first row of column letters in th cells, then the sheet's rows in td cells, links
 * as a elements and text escaped. A cell that starts with / is an address on this server. The
 * folder's other files, the thumbnails, are served as they are; anything else is 404.
 *
 * Run: java stubs/server/spreadsheet/SheetServer.java PORT FOLDER
 */
package spreadsheet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class SheetServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", handler(Paths.get(args[1])));
		server.start();
		System.out.println("Publishing the sheets of " + args[1] + " at http://localhost:"
				+ server.getAddress().getPort() + "/NAME");
	}

	/**
	 * Answers a request for /NAME with the page of NAME.tsv, or with the file NAME of the folder.
	 */
	public static HttpHandler handler(final Path folder) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring(1);
				Path sheet = folder.resolve(name + ".tsv");
				Path file = folder.resolve(name).normalize();
				byte[] body;
				int status = HttpURLConnection.HTTP_OK;
				if (!name.isEmpty() && Files.isRegularFile(sheet)) {
					String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
					body = page(Files.readAllLines(sheet, StandardCharsets.UTF_8), base).getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				} else if (file.startsWith(folder.normalize()) && Files.isRegularFile(file)) {
					body = Files.readAllBytes(file);
				} else {
					status = HttpURLConnection.HTTP_NOT_FOUND;
					body = "Not found".getBytes(StandardCharsets.UTF_8);
				}
				exchange.sendResponseHeaders(status, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		};
	}

	static String page(List<String> rows, String base) {
		StringBuilder html = new StringBuilder("<html><body><table>\n<tr>");
		int columns = rows.get(0).split("\t", -1).length;
		for (int column = 0; column < columns; column++) {
			html.append("<th>").append((char) ('A' + column)).append("</th>");
		}
		html.append("</tr>\n");
		for (String row : rows) {
			html.append("<tr>");
			for (String cell : row.split("\t", -1)) {
				String text = escape(cell.startsWith("/") ? base + cell : cell);
				if (cell.startsWith("/") || cell.startsWith("http://") || cell.startsWith("https://")) {
					text = "<a href=\"" + text + "\">" + text + "</a>";
				}
				html.append("<td>").append(text).append("</td>");
			}
			html.append("</tr>\n");
		}
		return html.append("</table></body></html>\n").toString();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
