/*
 * Stand-in for the maker's web service that WebConnect calls, whose server can't be had here: a
 * small HTTP server on this machine's loopback that does the service's work for the operations
 * the app sends in the parameter Op.
 * - Reg records the registration it gets (its parameters).
 * - CheckV answers the newest version code the server was started with.
 * - oneClickTime answers the ad-free minutes the server was started with.
 * - getCode is a licence check, so it always refuses: [0,""], which WebConnect reads as not valid.
 * Every request is kept in richieste. WebConnect is pointed at it through the system property
 * webconnect.url (see getUrl).
 */
package servizioweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServizioWebFinto {

    public final List<Map<String, String>> richieste = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> registrazioni = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final int ultimaVersione;
    private final int minutiOneClick;
    private final HttpServer server;

    public ServizioWebFinto(int ultimaVersione, int minutiOneClick) throws IOException {
        this.ultimaVersione = ultimaVersione;
        this.minutiOneClick = minutiOneClick;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::rispondi);
        server.start();
    }

    /** The address to give WebConnect in the system property webconnect.url. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/ws1.aspx";
    }

    public void ferma() {
        server.stop(0);
    }

    private void rispondi(HttpExchange scambio) throws IOException {
        Map<String, String> parametri = leggiParametri(scambio.getRequestURI().getRawQuery());
        richieste.add(parametri);
        String op = String.valueOf(parametri.get("Op"));
        String risposta;
        int codice = 200;
        switch (op) {
            case "Reg": registrazioni.add(parametri); risposta = "1"; break;
            case "CheckV": risposta = String.valueOf(ultimaVersione); break;
            case "oneClickTime": risposta = String.valueOf(minutiOneClick); break;
            case "getCode": risposta = "[0,\"\"]"; break;
            default: risposta = "unknown operation"; codice = 404; break;
        }
        byte[] corpo = risposta.getBytes(StandardCharsets.UTF_8);
        scambio.sendResponseHeaders(codice, corpo.length);
        try (OutputStream out = scambio.getResponseBody()) {
            out.write(corpo);
        }
    }

    private static Map<String, String> leggiParametri(String query) throws UnsupportedEncodingException {
        Map<String, String> parametri = new HashMap<String, String>();
        if (query == null) return parametri;
        for (String coppia : query.split("&")) {
            int uguale = coppia.indexOf('=');
            if (uguale > 0)
                parametri.put(URLDecoder.decode(coppia.substring(0, uguale), "UTF-8"),
                        URLDecoder.decode(coppia.substring(uguale + 1), "UTF-8"));
        }
        return parametri;
    }
}
