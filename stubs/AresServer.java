/*
 * Stand-in for the ARES register's XML services (darv_std.cgi and darv_bas.cgi), for runs without
 * the real host. Every answer is computed from a semicolon-separated data file, one subject a line:
 * ICO;DIC;name;legal form code;town;street;house no;orientation no;PSC;court;file no;trade office;office code
 *
 * Start: java stubs/AresServer.java PORT stubs/subjekty.csv
 * The library reaches it with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT: its URLs stay
 * unchanged and the request URI is the whole URL.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AresServer {

	private static final List<String[]> subjekty = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		for (String radek : Files.readAllLines(Path.of(args[1]), UTF_8)) {
			if (!radek.isBlank()) subjekty.add(radek.split(";", -1));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/cgi-bin/ares/darv_std.cgi", ex -> odpovez(ex, hledej(parametry(ex))));
		server.createContext("/cgi-bin/ares/darv_bas.cgi", ex -> odpovez(ex, zakladniUdaje(parametry(ex).get("ico"))));
		server.start();
		System.out.println("AresServer: " + subjekty.size() + " subjektu na localhost:" + args[0]);
	}

	/** Neprazdne parametry dotazu, dekodovane z UTF-8. */
	private static Map<String, String> parametry(HttpExchange ex) {
		Map<String, String> parametry = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String par : query == null ? new String[0] : query.split("&")) {
			String[] nv = par.split("=", 2);
			if (nv.length == 2 && !nv[1].isEmpty()) parametry.put(nv[0], URLDecoder.decode(nv[1], UTF_8));
		}
		return parametry;
	}

	private static String hledej(Map<String, String> p) {
		String ico = p.get("ico"), jmeno = p.get("obchodni_firma"), obec = p.get("nazev_obce");
		int max = Integer.parseInt(p.getOrDefault("max_pocet", String.valueOf(Integer.MAX_VALUE)));
		StringBuilder xml = new StringBuilder("<are:Odpoved>");
		int pocet = 0;
		for (String[] s : subjekty) {
			if (ico == null && jmeno == null && obec == null || pocet == max) break;
			if ((ico == null || s[0].equals(ico)) && (jmeno == null || s[2].toLowerCase().contains(jmeno.toLowerCase()))
					&& (obec == null || s[4].equalsIgnoreCase(obec))) {
				xml.append("<are:Zaznam>").append(el("are:Obchodni_firma", s[2])).append(el("are:ICO", s[0]))
						.append("<are:Pravni_forma>").append(el("dtt:Kod_PF", s[3])).append("</are:Pravni_forma>");
				if (!s[4].isEmpty()) {
					xml.append("<are:Identifikace><are:Adresa_ARES>").append(el("dtt:Nazev_obce", s[4])).append(el("dtt:Nazev_ulice", s[5]))
							.append(el("dtt:Cislo_domovni", s[6])).append(el("dtt:Cislo_orientacni", s[7])).append(el("dtt:PSC", s[8]))
							.append("</are:Adresa_ARES></are:Identifikace>");
				}
				xml.append("</are:Zaznam>");
				pocet++;
			}
		}
		return xml.append("</are:Odpoved>").toString();
	}

	private static String zakladniUdaje(String ico) {
		for (String[] s : subjekty) {
			if (!s[0].equals(ico)) continue;
			String zapis = "";
			if (!s[9].isEmpty()) zapis = "<D:ROR><D:SZ><D:SD>" + el("D:T", s[9]) + "</D:SD>" + el("D:OV", s[10]) + "</D:SZ></D:ROR>";
			else if (!s[11].isEmpty()) zapis = "<D:RRZ><D:ZU>" + el("D:NZU", s[11]) + el("D:KZU", s[12]) + "</D:ZU></D:RRZ>";
			return "<are:Odpoved><D:VBAS>" + el("D:ICO", s[0]) + el("D:DIC", s[1]) + zapis + "</D:VBAS></are:Odpoved>";
		}
		return "<are:Odpoved>" + el("D:E", "Chyba 71 - nenalezeno ICO " + ico) + "</are:Odpoved>";
	}

	private static String el(String nazev, String hodnota) {
		String text = hodnota.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return "<" + nazev + ">" + text + "</" + nazev + ">";
	}

	private static void odpovez(HttpExchange ex, String odpoved) throws IOException {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><are:Ares_odpovedi xmlns:are=\"urn:ares:odpoved\""
				+ " xmlns:dtt=\"urn:ares:adresa\" xmlns:D=\"urn:ares:data\">" + odpoved + "</are:Ares_odpovedi>").getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

}
