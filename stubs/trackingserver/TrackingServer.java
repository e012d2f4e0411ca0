/*
 * Stand-in for the vehicle-tracking server that the app talks to. The real one commands the GPS
 * trackers in the cars and can't be had here. This one answers the app's JSON requests from the
 * data in tracking-data.json beside it and from what the requests change while it runs, and draws
 * the car icons. Start it with main() (port as the first argument, 8080 by default) or, in tests,
 * with start(port).
 */
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingServer {
	private static final String[] MONTHS = { "Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
			"Agustus", "September", "Oktober", "Nopember", "Desember" };
	private static final Pattern ICON = Pattern.compile("/assets/images/(\\w+)/car(-?\\d+)\\.png");

	private final HttpServer http;
	private final JSONObject data;
	private final Map<Integer, Integer> trackIndex = new HashMap<Integer, Integer>();
	private final Map<String, String> registrations = new HashMap<String, String>();
	private final List<JSONObject> requests = new ArrayList<JSONObject>();

	private TrackingServer(int port) throws IOException, JSONException {
		InputStream in = TrackingServer.class.getResourceAsStream("tracking-data.json");
		data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static TrackingServer start(int port) throws IOException, JSONException {
		return new TrackingServer(port);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	public void stop() {
		http.stop(0);
	}

	/** The params of each request made to path, in order, for a caller that checks what was sent. */
	public synchronized List<JSONObject> requests(String path) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject request : requests) {
			if (request.getString("path").equals(path)) {
				list.add(request.getJSONObject("params"));
			}
		}
		return list;
	}

	/** The push id that a login registered with /gcmreg, or null. */
	public synchronized String registration(String login) {
		return registrations.get(login);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json";
		try {
			Matcher icon = ICON.matcher(path);
			if (icon.matches()) {
				body = icon(icon.group(1), Integer.parseInt(icon.group(2)));
				type = "image/png";
			} else {
				String text = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
				JSONObject params = new JSONObject(text);
				String name = path.replaceAll("^/json|/+$", "");
				synchronized (this) {
					requests.add(new JSONObject().put("path", name).put("params", params));
					JSONObject answer = answer(name, params);
					body = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String path, JSONObject p) throws JSONException {
		JSONObject r = new JSONObject();
		if (path.equals("/login")) {
			JSONObject user = userBy("user_login", p.getString("u"));
			if (user == null || !user.getString("password").equals(p.getString("p"))) {
				return r.put("error", true).put("message", "User ID atau password Anda salah");
			}
			return r.put("error", false).put("session", session(user));
		} else if (path.equals("/users")) {
			JSONArray users = new JSONArray();
			JSONArray all = data.getJSONArray("users");
			for (int i = 0; i < all.length(); i++) {
				JSONObject user = all.getJSONObject(i);
				if (!p.has("a") || (user.getInt("user_type") == 2 && user.getInt("agent_id") == p.getInt("a"))) {
					users.put(session(user));
				}
			}
			return r.put("users", users);
		} else if (path.equals("/vehicles")) {
			JSONArray list = new JSONArray();
			for (JSONObject vehicle : vehicles()) {
				if (vehicle.getInt("user_id") == p.getInt("s")) {
					list.put(vehicle(vehicle));
				}
			}
			return r.put("vehicles", list);
		} else if (path.equals("/vinfo")) {
			return vinfo(vehicleBy(p.getInt("v")));
		} else if (path.equals("/whatsnew")) {
			return r.put("message", data.getString("news"));
		} else if (path.equals("/gcmreg")) {
			// answered with an empty body: the app's log-in screen takes any JSON answer for a log-in
			registrations.put(p.getString("u"), p.getString("i"));
			return null;
		} else if (path.equals("/gcmread")) {
			int user = p.getInt("u");
			r.put("alert", pending("alerts", user)).put("chat", pending("chat", user));
			data.getJSONObject("alerts").remove(String.valueOf(user));
			data.getJSONObject("chat").remove(String.valueOf(user));
			return r;
		} else if (path.equals("/cutoffengine")) {
			boolean on = p.getInt("s") == 1;
			vehicleBy(p.getInt("v")).put("engine", on);
			return r.put("error", false).put("message", on ? "Perintah menghidupkan mesin telah dikirim" : "Perintah mematikan mesin telah dikirim");
		} else if (path.equals("/changepass")) {
			JSONObject user = userBy("user_login", p.getString("u"));
			if (user == null || !user.getString("password").equals(p.getString("o"))) {
				return r.put("error", true).put("message", "Password lama Anda salah");
			}
			user.put("password", p.getString("n"));
			return r.put("error", false).put("message", "Password Anda telah diubah");
		} else if (path.equals("/saveuser")) {
			userBy("user_login", p.getString("u")).put("user_name", p.getString("n")).put("user_mail", p.getString("m")).put("user_mobile", p.getString("h"));
			return r.put("error", false).put("message", "Informasi Anda telah disimpan");
		} else if (path.equals("/maxspeed") || path.equals("/maxpark")) {
			vehicleBy(p.getInt("v")).put(path.equals("/maxspeed") ? "vehicle_maxspeed" : "vehicle_maxparking", p.getInt("p"));
			return r.put("error", false);
		} else if (path.equals("/contactus")) {
			return r.put("error", false).put("message", p.getString("t"));
		}
		throw new JSONException("unknown path " + path);
	}

	private JSONObject session(JSONObject user) throws JSONException {
		JSONObject agent = userBy("user_id", user.getInt("agent_id"));
		JSONObject s = new JSONObject();
		for (String key : new String[] { "user_id", "user_name", "user_login", "user_type", "user_mail", "user_mobile", "agent_id" }) {
			s.put(key, user.get(key));
		}
		return s.put("agent_name", agent == null ? "" : agent.getString("user_name"));
	}

	private JSONObject vehicle(JSONObject vehicle) throws JSONException {
		JSONObject owner = userBy("user_id", vehicle.getInt("user_id"));
		JSONObject v = new JSONObject();
		for (String key : new String[] { "vehicle_id", "vehicle_name", "vehicle_no", "vehicle_card_no", "vehicle_image",
				"vehicle_maxspeed", "vehicle_maxparking", "vehicle_payment_amount" }) {
			v.put(key, vehicle.get(key));
		}
		for (String key : new String[] { "user_login", "user_name", "user_payment_type", "user_payment_amount" }) {
			v.put(key, owner.get(key));
		}
		return v.put("vehicle_active_date2", activeDate(vehicle));
	}

	private JSONObject vinfo(JSONObject vehicle) throws JSONException {
		int id = vehicle.getInt("vehicle_id");
		JSONObject r = new JSONObject();
		if (vehicle.getInt("active_days") < 0) {
			return r.put("expired", true).put("vehicle_id", id).put("vehicle_active_date2", activeDate(vehicle));
		}
		JSONArray track = vehicle.getJSONArray("track");
		int index = trackIndex.containsKey(id) ? (trackIndex.get(id) + 1) % track.length() : 0;
		trackIndex.put(id, index);
		JSONArray point = track.getJSONArray(index);
		Calendar now = Calendar.getInstance();
		JSONObject gps = new JSONObject()
			.put("direction", point.getInt(2))
			.put("gps_latitude_real", point.getDouble(0))
			.put("gps_longitude_real", point.getDouble(1))
			.put("gps_date_fmt", now.get(Calendar.DATE) + " " + MONTHS[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR))
			.put("gps_time_fmt", String.format("%02d:%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)))
			.put("gps_speed_fmt", point.getInt(3))
			.put("gps_status", vehicle.optString("gps_status", "A"))
			// a point without an address, as when the reverse lookup found none, gets no georeverse
			.put("georeverse", point.length() > 4 ? new JSONObject().put("display_name", point.getString(4)) : null);
		JSONObject info = new JSONObject().put("vehicle_id", id).put("vehicle_active_date2", activeDate(vehicle))
			.put("status1", vehicle.getBoolean("engine")).put("gps", gps);
		return r.put("expired", false).put("info", info);
	}

	private static int activeDate(JSONObject vehicle) throws JSONException {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, vehicle.getInt("active_days"));
		return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
	}

	private JSONArray pending(String kind, int userId) throws JSONException {
		JSONObject all = data.getJSONObject(kind);
		if (!all.has(String.valueOf(userId))) {
			all.put(String.valueOf(userId), new JSONArray());
		}
		return all.getJSONArray(String.valueOf(userId));
	}

	private JSONObject userBy(String key, Object value) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).get(key).toString().equals(value.toString())) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private List<JSONObject> vehicles() throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("vehicles");
		for (int i = 0; i < all.length(); i++) {
			list.add(all.getJSONObject(i));
		}
		return list;
	}

	private JSONObject vehicleBy(int id) throws JSONException {
		for (JSONObject vehicle : vehicles()) {
			if (vehicle.getInt("vehicle_id") == id) {
				return vehicle;
			}
		}
		throw new JSONException("no vehicle " + id);
	}

	/** A car icon: one solid arrow in the image's colour, pointing to the direction. */
	private static byte[] icon(String image, int direction) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(image.equals("red") ? Color.RED : image.equals("blue") ? Color.BLUE : Color.DARK_GRAY);
		g.rotate(Math.toRadians(direction), 16, 16);
		g.fillPolygon(new int[] { 16, 28, 4 }, new int[] { 2, 30, 30 }, 3);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
