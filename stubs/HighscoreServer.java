import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the game's highscore server at http://highscores.example/board/, run on this
 * machine; the game reaches it through the JVM's proxy setting (http.proxyHost 127.0.0.1,
 * http.proxyPort its port). Entries live in memory for the server's run.
 *
 * ?id&name&fighter&colour&level&experience&strength&speed&jump&weight&defense&luck stores or
 * replaces that player's entry; ?topten answers the ten best, by level then experience; ?topten&ID
 * answers the ranks around that player, each entry led by its rank. A request it can't read, or an
 * id it doesn't hold, answers Fail. Each field of a request is percent-decoded.
 */
public class HighscoreServer implements HttpHandler {

	private final List<String[]> entries = new ArrayList<String[]>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		int port = new HighscoreServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
		System.out.println("Highscore server stand-in on 127.0.0.1:" + port);
	}

	/** Starts serving on the loopback address; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/board/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String[] fields = query == null ? new String[0] : query.split("&", -1);
		for (int i = 0; i < fields.length; i++) {
			fields[i] = URLDecoder.decode(fields[i], "UTF-8");
		}
		String answer;
		if (fields.length == 1 && fields[0].equals("topten")) {
			answer = list(ranked(), 0, 10, false);
		} else if (fields.length == 2 && fields[0].equals("topten")) {
			answer = around(fields[1]);
		} else {
			answer = store(fields);
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String store(String[] fields) {
		if (fields.length != 12 || fields[1].length() == 0) {
			return "Fail";
		}
		try {
			for (int i = 0; i < fields.length; i++) {
				if (i != 1) {
					Integer.parseInt(fields[i]);
				}
			}
		} catch (NumberFormatException e) {
			return "Fail";
		}
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i)[0].equals(fields[0])) {
				entries.remove(i);
				break;
			}
		}
		entries.add(fields);
		return "OK";
	}

	private String around(String id) {
		List<String[]> ranked = ranked();
		for (int i = 0; i < ranked.size(); i++) {
			if (ranked.get(i)[0].equals(id)) {
				int first = Math.max(0, Math.min(i - 4, ranked.size() - 10));
				return list(ranked, first, first + 10, true);
			}
		}
		return "Fail";
	}

	private List<String[]> ranked() {
		List<String[]> ranked = new ArrayList<String[]>(entries);
		Collections.sort(ranked, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				int level = Integer.parseInt(b[4]) - Integer.parseInt(a[4]);
				return level != 0 ? level : Integer.parseInt(b[5]) - Integer.parseInt(a[5]);
			}
		});
		return ranked;
	}

	private static String list(List<String[]> ranked, int first, int end, boolean withRank) {
		StringBuffer answer = new StringBuffer();
		for (int i = first; i < Math.min(end, ranked.size()); i++) {
			if (answer.length() > 0) {
				answer.append('&');
			}
			if (withRank) {
				answer.append(i + 1).append('&');
			}
			String[] entry = ranked.get(i);
			for (int j = 0; j < entry.length; j++) {
				answer.append(j == 0 ? "" : "&").append(entry[j]);
			}
		}
		return answer.toString();
	}
}
