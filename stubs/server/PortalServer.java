package server;

// Stands in for the portal's SOAP server, which can't be had here: a small working replacement on
// the JDK's HTTP server. It answers the SOAP 1.1 posts of SoapController on /soap/ from its own
// in-memory state, loaded from stubs/server/seed.json, and serves the photos on /img/ (each also as
// mini_NAME, the thumbnail address of Comun.getUrlMini).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class PortalServer {
    static final String NAMESPACE = "http://soap-service.example/soap/";
    static final String[] CAMPOS_NEGOCIO = {"nombre", "descripcion", "direccion", "idCP", "telefono", "movil", "web",
            "facebook", "email", "stv", "fichaGoogle", "idCategoria", "latitud", "longitud", "fotoPrincipal", "tags"};
    static final String[] CAMPOS_OFERTA = {"titulo", "descripcion", "fechaPublicacion", "fotoPrincipal"};

    final HttpServer http;
    final String base;
    final File dir;
    final JSONObject state;
    // Fotos subidas, por nombre de fichero
    final Map<String, byte[]> subidas = new ConcurrentHashMap<>();
    int numSubidas = 0;

    /**
     * Loads the seed, starts on a free port of 127.0.0.1 and points the app (system property
     * viuxabia.soap.url) at it. The seed and images are read from stubs/server under the working
     * directory, or from the directory in the system property viuxabia.server.dir.
     */
    public static PortalServer start() throws IOException {
        PortalServer server = new PortalServer();
        server.http.start();
        System.setProperty("viuxabia.soap.url", server.getUrl());
        return server;
    }

    PortalServer() throws IOException {
        dir = new File(System.getProperty("viuxabia.server.dir", "stubs/server"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            state = new JSONObject(cargarSeed());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http.createContext("/soap/", this::soap);
        http.createContext("/img/", this::imagen);
    }

    /** The SOAP address. */
    public String getUrl() {
        return base + "/soap/";
    }

    /** The live store: the seed's lists as the calls have changed them. */
    public JSONObject getState() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The seed with {base} replaced by the server's address, {day+N} by the day N days from today
     * (yyyy-MM-dd) and {nombre+N} by that day's name, as "Jueves, 5 de junio".
     */
    String cargarSeed() throws IOException {
        String texto = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8)
                .replace("{base}", base);
        Matcher m = Pattern.compile("\\{(day|nombre)([+-]\\d+)\\}").matcher(texto);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, Integer.parseInt(m.group(2)));
            String valor;
            if (m.group(1).equals("day")) {
                valor = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
            } else {
                valor = new SimpleDateFormat("EEEE, d 'de' MMMM", new Locale("es", "ES")).format(c.getTime());
                valor = valor.substring(0, 1).toUpperCase() + valor.substring(1);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(valor));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // -- HTTP

    void soap(HttpExchange ex) throws IOException {
        String metodo = "", ns = NAMESPACE, res;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
            Element llamada = primerElemento(doc.getElementsByTagNameNS("*", "Body").item(0));
            metodo = llamada.getLocalName();
            if (llamada.getNamespaceURI() != null)
                ns = llamada.getNamespaceURI();
            // As a .NET service does, a SOAPAction other than the namespace followed by the method is refused
            String accion = ex.getRequestHeaders().getFirst("SOAPAction");
            if (accion != null && !accion.equals("\"" + ns + metodo + "\"")) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            Map<String, String> p = new HashMap<>();
            for (Node n = llamada.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element)
                    p.put(n.getLocalName(), n.getTextContent());
            }
            synchronized (this) {
                Object r = atender(metodo, p);
                res = r == null ? "0" : r.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = "0";
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + metodo + "Response xmlns=\"" + ns + "\"><" + metodo + "Result>"
                + res.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + metodo + "Result></" + metodo + "Response></soap:Body></soap:Envelope>";
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        responder(ex, xml.getBytes(StandardCharsets.UTF_8));
    }

    void imagen(HttpExchange ex) throws IOException {
        String nombre = ex.getRequestURI().getPath().substring("/img/".length());
        if (nombre.startsWith("mini_"))
            nombre = nombre.substring("mini_".length());
        byte[] bytes = subidas.get(nombre);
        File f = new File(dir, "img/" + nombre);
        if (bytes == null && f.isFile())
            bytes = Files.readAllBytes(f.toPath());
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", nombre.endsWith(".png") ? "image/png" : "image/jpeg");
        responder(ex, bytes);
    }

    static void responder(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Element primerElemento(Node padre) {
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                return (Element) n;
        }
        return null;
    }

    // -- Métodos del servicio. null se contesta "0".

    Object atender(String metodo, Map<String, String> p) throws JSONException {
        switch (metodo) {
            case "listarPrincipal":
                return listarPrincipal(Integer.parseInt(p.get("idPOrtal")));
            case "login":
                return login(new JSONObject(p.get("json")));
            case "getActivarNegocio":
                return activarNegocio(entero(p, "idUsuario"), p.get("cogdigo"));
            case "solicitudPremium":
                return solicitudPremium(entero(p, "idUser"));
            case "insertNegocio":
                return guardarNegocio(new JSONObject(p.get("json")), true);
            case "updateNegocio":
                return guardarNegocio(new JSONObject(p.get("json")), false);
            case "insertOferta":
                return guardarOferta(new JSONObject(p.get("json")), true);
            case "updateOferta":
                return guardarOferta(new JSONObject(p.get("json")), false);
            case "insertDiaOferta":
                return diaOferta(entero(p, "idOferta"), entero(p, "idOfertaVieja"), p.get("fecha"));
            case "subirImagenNegocio":
                return subirImagen(p, false);
            case "subirImagenOferta":
                return subirImagen(p, true);
            case "getNoticia":
                return buscar("noticias", entero(p, "id"));
            case "getNegocio":
                JSONObject neg = buscar("negocios", entero(p, "id"));
                return neg == null ? null : negocio(neg, 0);
            case "getFiesta":
                return buscar("fiestas", entero(p, "id"));
            case "getLocalOficial":
                return buscar("locales_oficiales", entero(p, "id"));
            case "getOferta":
                JSONObject of = buscar("ofertas", entero(p, "id"));
                return of == null ? null : copia(of).put("negocio", negocio(buscar("negocios", of.getInt("idNegocio")), 0));
            default:
                return null;
        }
    }

    JSONObject listarPrincipal(int idPortal) throws JSONException {
        if (idPortal != state.getInt("idPortal"))
            return null;
        JSONObject res = new JSONObject();
        for (String k : new String[]{"noticias", "ofertas", "locales_oficiales", "patrocinadores", "fiestas", "categorias", "tags", "cps"})
            res.put(k, state.getJSONArray(k));
        JSONArray negocios = new JSONArray();
        for (JSONObject neg : lista("negocios"))
            negocios.put(negocio(neg, 0));
        return res.put("negocios", negocios);
    }

    /** Finds the user by idGoogle, or creates it with a new id. */
    JSONObject login(JSONObject u) throws JSONException {
        String idGoogle = u.getString("idGoogle");
        if (idGoogle.isEmpty())
            return null;
        for (JSONObject user : lista("usuarios")) {
            if (user.getString("idGoogle").equals(idGoogle))
                return usuario(user);
        }
        JSONObject user = new JSONObject().put("id", nuevoId("usuarios")).put("idPortal", u.getInt("idPortal"))
                .put("idGoogle", idGoogle).put("email", u.optString("email")).put("nombre", u.optString("nombre"))
                .put("image", u.optString("image"));
        state.getJSONArray("usuarios").put(user);
        return usuario(user);
    }

    /** Gives the user the business of an unused activation code, once. */
    JSONObject activarNegocio(int idUsuario, String codigo) throws JSONException {
        JSONObject user = buscar("usuarios", idUsuario);
        if (user == null)
            return null;
        for (JSONObject c : lista("codigos")) {
            if (c.getString("codigo").equals(codigo) && !c.getBoolean("usado")) {
                c.put("usado", true);
                buscar("negocios", c.getInt("idNegocio")).put("idUsuario", idUsuario);
                return usuario(user);
            }
        }
        return null;
    }

    String solicitudPremium(int idUsuario) throws JSONException {
        if (buscar("usuarios", idUsuario) == null)
            return null;
        state.getJSONArray("solicitudes_premium").put(new JSONObject().put("idUsuario", idUsuario).put("fecha", ahora()));
        return "1";
    }

    /** A new business gets an id, no photos and the basic plan; an edit keeps those. */
    JSONObject guardarNegocio(JSONObject json, boolean nuevo) throws JSONException {
        JSONObject neg;
        if (nuevo) {
            if (buscar("usuarios", json.getInt("idUsuario")) == null)
                return null;
            neg = new JSONObject().put("id", nuevoId("negocios")).put("idUsuario", json.getInt("idUsuario"))
                    .put("premium", "0").put("fotos", new JSONArray());
            state.getJSONArray("negocios").put(neg);
        } else if ((neg = buscar("negocios", json.getInt("id"))) == null) {
            return null;
        }
        copiar(json, neg, CAMPOS_NEGOCIO);
        return new JSONObject().put("negocio", negocio(neg, 0)).put("tags_todos", state.getJSONArray("tags"));
    }

    /** Answers the offer's business with that offer first. Days and photos have their own calls. */
    JSONObject guardarOferta(JSONObject json, boolean nueva) throws JSONException {
        JSONObject of;
        if (nueva) {
            if (buscar("negocios", json.getInt("idNegocio")) == null)
                return null;
            of = new JSONObject().put("id", nuevoId("ofertas")).put("idNegocio", json.getInt("idNegocio"))
                    .put("fotos", new JSONArray()).put("dias", new JSONArray());
            state.getJSONArray("ofertas").put(of);
        } else if ((of = buscar("ofertas", json.getInt("id"))) == null) {
            return null;
        }
        copiar(json, of, CAMPOS_OFERTA);
        return new JSONObject().put("negocio", negocio(buscar("negocios", of.getInt("idNegocio")), of.getInt("id")));
    }

    /** Moves the day from the old offer (if any) to this one. */
    JSONObject diaOferta(int idOferta, int idOfertaVieja, String fecha) throws JSONException {
        JSONObject of = buscar("ofertas", idOferta);
        if (of == null)
            return null;
        JSONObject vieja = buscar("ofertas", idOfertaVieja);
        if (vieja != null)
            quitar(vieja, "dias", fecha);
        quitar(of, "dias", fecha);
        of.getJSONArray("dias").put(new JSONObject().put("idOferta", idOferta).put("fecha", fecha));
        return new JSONObject().put("negocio", negocio(buscar("negocios", of.getInt("idNegocio")), 0));
    }

    /**
     * Stores and serves the uploaded photo of a business or an offer, removes the one dated
     * borrarFecha, and makes the new one the main photo when imagenPrinical is "1".
     */
    JSONObject subirImagen(Map<String, String> p, boolean oferta) throws JSONException {
        int id = entero(p, "id");
        JSONObject item = buscar(oferta ? "ofertas" : "negocios", id);
        if (item == null)
            return null;
        byte[] bytes = Base64.getMimeDecoder().decode(p.get("data"));
        String nombre = (oferta ? "oferta" : "negocio") + id + "_" + System.currentTimeMillis() + "_" + (++numSubidas)
                + (bytes.length > 0 && bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
        subidas.put(nombre, bytes);
        quitar(item, "fotos", p.get("borrarFecha"));
        // La fecha identifica la foto: no se repite dentro del mismo negocio u oferta
        Calendar c = Calendar.getInstance();
        String fecha = fechaCompleta(c);
        while (item.getJSONArray("fotos").toString().contains("\"" + fecha + "\"")) {
            c.add(Calendar.SECOND, 1);
            fecha = fechaCompleta(c);
        }
        item.getJSONArray("fotos").put(new JSONObject().put(oferta ? "idOferta" : "idNegocio", id)
                .put("url", base + "/img/" + nombre).put("fecha", fecha));
        if ("1".equals(p.get("imagenPrinical")))
            item.put("fotoPrincipal", fecha);
        int idNegocio = oferta ? item.getInt("idNegocio") : id;
        return new JSONObject().put("negocio", negocio(buscar("negocios", idNegocio), oferta ? id : 0));
    }

    // -- Ayudantes

    /** A copy of the business with its offers, the one with id primera first. */
    JSONObject negocio(JSONObject neg, int primera) throws JSONException {
        JSONArray ofertas = new JSONArray();
        for (JSONObject of : lista("ofertas")) {
            if (of.getInt("id") == primera)
                ofertas.put(of);
        }
        for (JSONObject of : lista("ofertas")) {
            if (of.getInt("idNegocio") == neg.getInt("id") && of.getInt("id") != primera)
                ofertas.put(of);
        }
        return copia(neg).put("ofertas", ofertas);
    }

    /** A copy of the user with its businesses. */
    JSONObject usuario(JSONObject user) throws JSONException {
        JSONArray negocios = new JSONArray();
        for (JSONObject neg : lista("negocios")) {
            if (neg.getInt("idUsuario") == user.getInt("id"))
                negocios.put(negocio(neg, 0));
        }
        return copia(user).put("negocios", negocios);
    }

    JSONObject buscar(String lista, int id) throws JSONException {
        for (JSONObject o : lista(lista)) {
            if (o.getInt("id") == id)
                return o;
        }
        return null;
    }

    int nuevoId(String lista) throws JSONException {
        int max = 0;
        for (JSONObject o : lista(lista))
            max = Math.max(max, o.getInt("id"));
        return max + 1;
    }

    JSONObject[] lista(String nombre) throws JSONException {
        return lista(state.getJSONArray(nombre));
    }

    static JSONObject[] lista(JSONArray array) throws JSONException {
        JSONObject[] res = new JSONObject[array.length()];
        for (int i = 0; i < res.length; i++)
            res[i] = array.getJSONObject(i);
        return res;
    }

    /** Removes from item's array the entries dated fecha. */
    static void quitar(JSONObject item, String array, String fecha) throws JSONException {
        JSONArray quedan = new JSONArray();
        for (JSONObject o : lista(item.getJSONArray(array))) {
            if (!o.getString("fecha").equals(fecha))
                quedan.put(o);
        }
        item.put(array, quedan);
    }

    static void copiar(JSONObject de, JSONObject a, String[] campos) throws JSONException {
        for (String k : campos) {
            if (de.has(k))
                a.put(k, de.get(k));
        }
    }

    static JSONObject copia(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    static int entero(Map<String, String> p, String nombre) {
        return Integer.parseInt(p.get(nombre).trim());
    }

    static String fechaCompleta(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    static String ahora() {
        return fechaCompleta(Calendar.getInstance());
    }
}
