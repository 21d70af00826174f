package scores;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's outside score server (http://scores.example/wfc/), which can't be had.
 * It keeps the fighters sent to it in memory, one record per player id, and answers the top-ten
 * and my-rank queries from them, ranked by level, then xp. The game reaches it through the JVM's
 * HTTP proxy setting, so each request names the absolute URL.
 *
 * A fighter is sent as ?id&name&kind&colour&level&xp&energy&speed&hit&defence&special&damage and
 * answered OK. ?topten answers the first ten records, each as its rank and the fields after the
 * id, every field ended by '&'; ?topten&id answers the ranks around that player, with the id.
 */
public class ScoreServer {

	private static final int FIELDS = 12;
	private static final int LEVEL = 4;
	private static final int XP = 5;
	private static final int AROUND = 5;

	/** The records sent, by player id, each as the fields of its request. */
	public final Map<String, String[]> records = new LinkedHashMap<>();
	private final HttpServer server;

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/wfc/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String[] fields = query == null ? new String[0] : query.split("&", -1);
		String body;
		if (fields.length > 0 && fields[0].equals("topten")) {
			body = fields.length > 1 ? around(fields[1]) : topTen();
		} else if (fields.length == FIELDS) {
			synchronized (records) {
				records.put(fields[0], fields);
			}
			body = "OK";
		} else {
			body = "Bad request";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private List<String[]> ranked() {
		List<String[]> list;
		synchronized (records) {
			list = new ArrayList<>(records.values());
		}
		Collections.sort(list, Comparator.comparingInt((String[] r) -> Integer.parseInt(r[LEVEL]))
				.thenComparingInt(r -> Integer.parseInt(r[XP])).reversed());
		return list;
	}

	private String topTen() {
		List<String[]> list = ranked();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < Math.min(10, list.size()); i++) {
			append(out, i + 1, list.get(i), 1);
		}
		return out.toString();
	}

	private String around(String id) {
		List<String[]> list = ranked();
		int at = 0;
		while (at < list.size() && !list.get(at)[0].equals(id)) {
			at++;
		}
		if (at == list.size()) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		for (int i = Math.max(0, at - AROUND); i <= Math.min(list.size() - 1, at + AROUND); i++) {
			append(out, i + 1, list.get(i), 0);
		}
		return out.toString();
	}

	private static void append(StringBuilder out, int rank, String[] record, int from) {
		out.append(rank).append('&');
		for (int i = from; i < FIELDS; i++) {
			out.append(record[i]).append('&');
		}
	}

	public static void main(String[] args) throws IOException {
		ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Score server stand-in on 127.0.0.1:" + server.getPort());
	}
}
