/*
 * Runs a JDK HttpServer on a loopback port the system picks, and answers each request by the last
 * segment of its path after adding that segment to requests. A segment in failing gets 503 with no
 * body, an unknown one gets 404 with an error object, and a JSONException or RuntimeException
 * while answering gives 500 with an empty object. getlastts returns the MD5 hex of the cities, the
 * poligons and the services array, so a change to one of them changes only its own timestamp.
 * getjsonsearch filters data.json's offers by the posted form fields and keeps those fields in
 * lastSearch. DetalleOferta finds an offer by idoferta and returns no features for one marked
 * sinDetalle.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (the /geojson/... paths on the .example hosts), which can't be
 * had here. It serves the cities and poligons of the app's bundled assets and, from its own
 * stubs/backend/data.json, the service points, the filter ranges and the offers with their
 * details; every answer is computed from that data. It listens on 127.0.0.1 and answers by path
 * whatever the host, so start() points http.proxyHost and http.proxyPort at it.
 */
public final class Backend {
    /** Served as getmunicipis and getpoligons; a change here changes their timestamps. */
    public JSONObject cities;
    public JSONObject poligons;
    /** The last path segment of each request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The last path segments that are answered with 503 and no body, as a server that is down. */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    /** The form fields of the last search. */
    public volatile Map<String, String> lastSearch;
    private final JSONObject data;
    private HttpServer server;

    public Backend() throws IOException, JSONException {
        cities = new JSONObject(read("src/main/assets/municipios.json"));
        poligons = new JSONObject(read("src/main/assets/poligons.json"));
        data = new JSONObject(read("stubs/backend/data.json"));
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        requests.add(name);
        if (failing.contains(name)) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        int status = 200;
        JSONObject answer;
        try {
            switch (name) {
                case "getlastts":
                    answer = new JSONObject().put("MunicipiosTS", md5(cities.toString()))
                            .put("PoligonosTS", md5(poligons.toString()))
                            .put("ServiciosTS", md5(data.getJSONArray("services").toString()));
                    break;
                case "getmunicipis":
                    answer = cities;
                    break;
                case "getpoligons":
                    answer = poligons;
                    break;
                case "GetJSONServicios":
                    answer = services();
                    break;
                case "getrangos":
                    answer = ranges();
                    break;
                case "getjsonsearch":
                    lastSearch = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    answer = search(lastSearch);
                    break;
                case "DetalleOferta":
                    answer = detail(form(exchange.getRequestURI().getRawQuery()).get("idoferta"));
                    break;
                default:
                    status = 404;
                    answer = new JSONObject().put("error", "unknown path " + path);
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject point(double longitude, double latitude) throws JSONException {
        return new JSONObject().put("type", "Point").put("coordinates", new JSONArray().put(longitude).put(latitude));
    }

    private static JSONObject collection(JSONArray features) throws JSONException {
        return new JSONObject().put("type", "FeatureCollection").put("features", features);
    }

    private JSONObject services() throws JSONException {
        JSONArray points = data.getJSONArray("services");
        JSONArray features = new JSONArray();
        for (int i = 0; i < points.length(); i++) {
            JSONObject s = points.getJSONObject(i);
            JSONObject properties = new JSONObject().put("tipo", s.getString("tipo")).put("grupo", s.getString("grupo"))
                    .put("codi_bcn", s.getString("codi_bcn")).put("concepte", s.getString("concepte"));
            features.put(new JSONObject().put("type", "Feature").put("properties", properties)
                    .put("geometry", point(s.getDouble("lon"), s.getDouble("lat"))));
        }
        return collection(features);
    }

    /** Each range goes out as a JSON array written as a string. */
    private JSONObject ranges() throws JSONException {
        JSONObject ranges = data.getJSONObject("ranges");
        JSONObject answer = new JSONObject();
        for (Iterator<String> keys = ranges.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, ranges.getJSONArray(key).toString());
        }
        return answer;
    }

    private static String nameOf(JSONObject places, int id) throws JSONException {
        JSONArray features = places.getJSONArray("features");
        for (int i = 0; i < features.length(); i++) {
            JSONObject properties = features.getJSONObject(i).getJSONObject("properties");
            if (properties.getInt("id") == id) {
                return properties.getString("name");
            }
        }
        return "";
    }

    private static double area(JSONObject offer) throws JSONException {
        return Double.parseDouble(offer.getString("superficie").replace(',', '.'));
    }

    /** Great-circle distance in kilometres. */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject search(Map<String, String> f) throws JSONException {
        JSONArray offers = data.getJSONArray("offers");
        JSONArray features = new JSONArray();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            if (matches(o, f)) {
                features.put(new JSONObject().put("type", "Feature")
                        .put("geometry", point(o.getDouble("lon"), o.getDouble("lat")))
                        .put("properties", searchProperties(o)));
            }
        }
        return collection(features);
    }

    private static boolean flag(Map<String, String> f, String key) {
        return "true".equalsIgnoreCase(f.get(key));
    }

    private static double number(Map<String, String> f, String key) {
        return Double.parseDouble(f.get(key));
    }

    private static boolean priceWithin(int price, Map<String, String> f) {
        return !(f.containsKey("maxVenda") && price > number(f, "maxVenda")
                || f.containsKey("minVenda") && price < number(f, "minVenda"));
    }

    private static boolean matches(JSONObject o, Map<String, String> f) throws JSONException {
        if (f.containsKey("municipioId") && o.getInt("municipioid") != number(f, "municipioId")) {
            return false;
        }
        if (f.containsKey("poligonoId") && o.getInt("poligionoid") != number(f, "poligonoId")) {
            return false;
        }
        if (f.containsKey("radio") && km(number(f, "latitud"), number(f, "longitud"), o.getDouble("lat"), o.getDouble("lon")) > number(f, "radio")) {
            return false;
        }
        String tipus = o.getString("tipus");
        boolean sale = flag(f, "venda");
        boolean rent = flag(f, "lloguer");
        boolean allowsSale = tipus.equals("Venda") || tipus.equals("Lloguer o venda");
        boolean allowsRent = tipus.startsWith("Lloguer");
        if ((sale || rent) && !(sale && allowsSale || rent && allowsRent)) {
            return false;
        }
        String tipo = o.getString("tipo");
        boolean nau = flag(f, "nau");
        boolean solar = flag(f, "solar");
        if ((nau || solar) && !(nau && tipo.equals("nau") || solar && tipo.equals("solar"))) {
            return false;
        }
        if (f.containsKey("minSup") && area(o) < number(f, "minSup")) {
            return false;
        }
        // The price range holds for an operation asked for (any, when none is) that the offer allows.
        if (!((sale || !rent) && allowsSale && priceWithin(o.getInt("precio_venta"), f)
                || (rent || !sale) && allowsRent && priceWithin(o.getInt("precio_lloguer"), f))) {
            return false;
        }
        if (f.containsKey("altura") && o.getInt("altura") < number(f, "altura")) {
            return false;
        }
        if (flag(f, "oficines") && o.getInt("sup_oficin") <= 0 || flag(f, "magatzem") && o.getInt("sup_magatz") <= 0) {
            return false;
        }
        if (f.containsKey("montacarga") && o.getBoolean("montacarga") != flag(f, "montacarga")
                || f.containsKey("mollcarga") && o.getBoolean("moll_carga") != flag(f, "mollcarga")) {
            return false;
        }
        if (f.containsKey("potencia") && o.getInt("potencia") > number(f, "potencia")) {
            return false;
        }
        if (f.containsKey("distancia_a") && f.containsKey("valor_distancia")) {
            int metres = o.getInt("1".equals(f.get("distancia_a")) ? "d_a_port" : "d_a_aeropo");
            return metres <= number(f, "valor_distancia") * 1000;
        }
        return true;
    }

    private JSONObject searchProperties(JSONObject o) throws JSONException {
        return new JSONObject().put("id", o.getInt("id")).put("titulo", o.getString("titulo"))
                .put("tipo", o.getString("tipo")).put("tipus", o.getString("tipus"))
                .put("precio_venta", o.getInt("precio_venta")).put("precio_lloguer", o.getInt("precio_lloguer"))
                .put("superficie", o.getString("superficie")).put("geolocalizada", "1")
                .put("municipioid", o.getInt("municipioid")).put("poligionoid", o.getInt("poligionoid"))
                .put("municipionom", nameOf(cities, o.getInt("municipioid")))
                .put("poligononom", nameOf(poligons, o.getInt("poligionoid")))
                .put("url", o.getString("url")).put("oferta", o.getString("oferta"))
                .put("color", o.getString("tipo").equals("nau") ? "#1E88E5" : "#43A047")
                .put("cantidad", 1).put("zindex", 1).put("md5", md5(String.valueOf(o.getInt("id"))));
    }

    private JSONObject detail(String id) throws JSONException {
        JSONArray features = new JSONArray();
        JSONArray offers = data.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            if (String.valueOf(o.getInt("id")).equals(id) && !o.optBoolean("sinDetalle")) {
                features.put(new JSONObject().put("type", "Feature")
                        .put("geometry", point(o.getDouble("lon"), o.getDouble("lat")))
                        .put("properties", detailProperties(o)));
            }
        }
        return new JSONObject().put("features", features);
    }

    private JSONObject detailProperties(JSONObject o) throws JSONException {
        JSONObject offer = new JSONObject().put("Id", o.getInt("id"))
                .put("preu_venda", o.getInt("precio_venta")).put("preu_llogu", o.getInt("precio_lloguer"));
        for (String key : new String[] {"tipus", "oferta", "adreca", "altura", "sup_constr", "sup_magatz", "sup_oficin",
                "sup_parcel", "sup_indust", "potencia", "moll_carga", "montacarga", "d_a_bcn", "d_a_aeropo", "d_a_port",
                "data_modif", "data_alta", "url"}) {
            offer.put(key, o.get(key));
        }
        String city = String.valueOf(o.getInt("municipioid"));
        String poligon = String.valueOf(o.getInt("poligionoid"));
        JSONObject municipio = data.getJSONObject("cityRecords").optJSONObject(city);
        if (municipio != null) {
            municipio = new JSONObject(municipio.toString()).put("Id", o.getInt("municipioid"))
                    .put("nomm", nameOf(cities, o.getInt("municipioid")));
        }
        JSONObject services = data.getJSONObject("poligonServices").optJSONObject(poligon);
        if (services != null) {
            services = new JSONObject(services.toString()).put("Id", o.getInt("poligionoid"));
        }
        JSONObject poligono = data.getJSONObject("poligonRecords").optJSONObject(poligon);
        return new JSONObject().put("oferta", offer.toString()).put("tipo", o.getString("tipo"))
                .put("serviciosPoligono", services == null ? "" : services.toString())
                .put("municipio", municipio == null ? "" : municipio.toString())
                .put("poligono", poligono == null ? "" : poligono.toString());
    }
}
