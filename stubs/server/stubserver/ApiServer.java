package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's API and data servers (all of its host names point here through stubs/hosts).
 * Every answer is computed from a data folder:
 *   /courceSearch.php?genre=G[&desc=1]  courses under cource/G/ (0: every genre), by id
 *   /courceDetail.php?id=N               cource/<genre>/N.json
 *   /shopDetail.php?id=N                 shop/N.json
 *   /data_download.php                   for sets 1-4 the newest version under download/ holding db.sql, img/, movie/, map/
 *   /data_download_img.php|_movie.php|_map.php?version=V   that version's files with their MD5
 *   anything else                        that file of the data folder, else 404
 * The same answers come over HTTP on port and over HTTPS on tlsPort, with the JVM's default key store
 * (-Djavax.net.ssl.keyStore=stubs/tls.p12, a self-signed key for the host names).
 * Run alone: java -Djavax.net.ssl.keyStore=stubs/tls.p12 -Djavax.net.ssl.keyStorePassword=stubserver
 *   -cp target/test-classes stubserver.ApiServer [data folder] [port] [tlsPort]
 */
public class ApiServer {
	static final String[] SETS = {"db.sql", "img", "movie", "map"};
	final File root;
	final HttpServer server;
	final HttpsServer tls;

	public ApiServer(File root, int port, int tlsPort) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
		try {
			tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		tls.createContext("/", this::handle);
	}

	public void start() {
		server.start();
		tls.start();
	}

	public void stop() {
		server.stop(0);
		tls.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = new ApiServer(new File(args.length > 0 ? args[0] : "stubs/data"), args.length > 1 ? Integer.parseInt(args[1]) : 80,
				args.length > 2 ? Integer.parseInt(args[2]) : 443);
		server.start();
		System.out.println("serving " + server.root + " on 127.0.0.1:" + server.server.getAddress().getPort() + " (HTTPS " + server.tls.getAddress().getPort() + ")");
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String json = null;
		File file = null;
		switch (path) {
		case "/courceSearch.php":
			json = courceSearch(query.getOrDefault("genre", "0"), "1".equals(query.get("desc")));
			break;
		case "/courceDetail.php":
			file = courceFile(query.get("id"));
			break;
		case "/shopDetail.php":
			file = inside("shop/" + query.get("id") + ".json");
			break;
		case "/data_download.php":
			json = versions();
			break;
		case "/data_download_img.php":
			json = fileList(query.get("version"), "img", "img/");
			break;
		case "/data_download_movie.php":
			json = fileList(query.get("version"), "movie", "");
			break;
		case "/data_download_map.php":
			json = fileList(query.get("version"), "map", "");
			break;
		default:
			file = inside(path);
		}
		byte[] body = null;
		if (json != null) {
			body = json.getBytes(StandardCharsets.UTF_8);
		} else if (file != null && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
			if (path.endsWith(".php")) {
				body = ("{\"data\":" + new String(body, StandardCharsets.UTF_8).trim() + "}").getBytes(StandardCharsets.UTF_8);
			}
		}
		if (path.endsWith(".php")) {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		}
		exchange.close();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	/** A file of the data folder, or null when the path leaves it. */
	File inside(String path) throws IOException {
		File file = new File(root, path);
		return file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) ? file : null;
	}

	File[] children(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		// numeric names by value, others by name
		java.util.Arrays.sort(files, Comparator.comparing((File f) -> f.getName().matches("\\d+") ? String.format("%20s", f.getName()) : f.getName()));
		return files;
	}

	File courceFile(String id) throws IOException {
		for (File genre : children(new File(root, "cource"))) {
			File file = inside("cource/" + genre.getName() + "/" + id + ".json");
			if (file != null && file.isFile()) {
				return file;
			}
		}
		return null;
	}

	String courceSearch(String genre, boolean desc) throws IOException {
		List<File> records = new ArrayList<>();
		for (File dir : children(new File(root, "cource"))) {
			if (genre.equals("0") || dir.getName().equals(genre)) {
				Collections.addAll(records, children(dir));
			}
		}
		records.sort(Comparator.comparing((File f) -> String.format("%20s", f.getName())));
		if (desc) {
			Collections.reverse(records);
		}
		StringBuilder order = new StringBuilder();
		StringBuilder data = new StringBuilder();
		for (File record : records) {
			String id = record.getName().replace(".json", "");
			order.append(order.length() > 0 ? "," : "").append(quote(id));
			data.append(data.length() > 0 ? "," : "").append(quote(id)).append(':').append(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).trim());
		}
		return "{\"order\":[" + order + "],\"data\":{" + data + "}}";
	}

	String versions() {
		StringBuilder data = new StringBuilder();
		for (int set = 0; set < SETS.length; set++) {
			String newest = null;
			for (File version : children(new File(root, "download"))) {
				if (new File(version, SETS[set]).exists()) {
					newest = version.getName();
				}
			}
			if (newest != null) {
				data.append(data.length() > 0 ? "," : "").append(quote(String.valueOf(set + 1))).append(':').append(quote(newest));
			}
		}
		return "{\"data\":{" + data + "}}";
	}

	/** The files under download/V/dir, named from the folder after prefix (img/ for images). */
	String fileList(String version, String dir, String prefix) throws IOException {
		File base = inside("download/" + version);
		List<File> files = new ArrayList<>();
		if (base != null) {
			collect(new File(base, dir), files);
		}
		StringBuilder data = new StringBuilder();
		for (File file : files) {
			String name = base.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/').substring(prefix.length());
			data.append(data.length() > 0 ? "," : "").append("{\"name\":").append(quote(name))
				.append(",\"version\":").append(quote(version)).append(",\"hash\":").append(quote(md5(file))).append('}');
		}
		return "{\"data\":[" + data + "]}";
	}

	void collect(File dir, List<File> files) {
		for (File file : children(dir)) {
			if (file.isDirectory()) {
				collect(file, files);
			} else {
				files.add(file);
			}
		}
	}

	static String md5(File file) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
