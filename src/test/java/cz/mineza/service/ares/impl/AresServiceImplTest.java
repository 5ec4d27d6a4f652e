/*
 * Tests AresServiceImpl against a local HttpServer that the JVM uses as its HTTP proxy, so the
 * service's own ARES URLs arrive whole as the request URI. Each test sets the shared field odpoved
 * to the XML the handler will return, calls the service, and checks the result and the URI
 * captured in dotaz. Because the server and both fields are static and shared, the tests cannot
 * run in parallel.
 */
package cz.mineza.service.ares.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;
import cz.mineza.service.ares.AresDotaz;
import cz.mineza.service.ares.AresService;
import cz.mineza.service.ares.AresSubjekt;
import cz.mineza.service.ares.exception.AresException;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Testy AresServiceImpl proti mistnimu HTTP serveru, na ktery JVM posila pozadavky jako na proxy.
 */
public class AresServiceImplTest {

	/**
	 * Opens the response root with short namespace URIs. Each test appends its own body and the
	 * closing tag.
	 */
	private static final String ROOT = "<are:Ares_odpovedi xmlns:are=\"urn:are\" xmlns:dtt=\"urn:dtt\" xmlns:D=\"urn:d\">";

	private static HttpServer server;
	private static String port;
	/**
	 * Volatile because the handler reads odpoved and writes dotaz on the server's thread, while
	 * the tests use them on the JUnit thread.
	 */
	private static volatile String odpoved;
	private static volatile String dotaz;

	private final AresService service = new AresServiceImpl();

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// Through a proxy the request line carries the absolute URL, so dotaz holds the full
			// address that the assertions compare.
			dotaz = exchange.getRequestURI().toString();
			byte[] body = odpoved.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		port = String.valueOf(server.getAddress().getPort());
		// These properties are JVM-wide, so every connection the service opens in this class is
		// routed to the local server.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", port);
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * Wraps obsah in the Odpoved/VBAS envelope that the DIC and registration lookups parse.
	 */
	private static String vbas(String obsah) {
		return ROOT + "<are:Odpoved><D:VBAS>" + obsah + "</D:VBAS></are:Odpoved></are:Ares_odpovedi>";
	}

	@Test
	public void hledaniVraciSubjektyZeZaznamu() throws Exception {
		odpoved = ROOT + "<are:Odpoved><are:Zaznam><are:Obchodni_firma>Alfa s.r.o.</are:Obchodni_firma><are:ICO>12345678</are:ICO>"
				+ "<are:Pravni_forma><dtt:Kod_PF>112</dtt:Kod_PF></are:Pravni_forma><are:Identifikace><are:Adresa_ARES>"
				+ "<dtt:Nazev_obce>Brno</dtt:Nazev_obce><dtt:Nazev_ulice>Dlouhá</dtt:Nazev_ulice><dtt:Cislo_domovni>12</dtt:Cislo_domovni>"
				+ "<dtt:Cislo_orientacni>3a</dtt:Cislo_orientacni><dtt:PSC>60200</dtt:PSC></are:Adresa_ARES></are:Identifikace></are:Zaznam>"
				+ "<are:Zaznam><are:Obchodni_firma>Beta</are:Obchodni_firma><are:ICO>87654321</are:ICO></are:Zaznam></are:Odpoved></are:Ares_odpovedi>";
		AresDotaz aresDotaz = new AresDotaz();
		// The expected URL has no ico parameter, so a field that is only a space is left out. The
		// space in A B is encoded as A+B, and jazyk, czk and max_pocet=200 are always sent.
		aresDotaz.setIco(" ");
		aresDotaz.setObchodniJmeno("A B");
		aresDotaz.setObec("Brno");
		List<AresSubjekt> subjekty = service.getAresEkonomickeSubjekty(aresDotaz);

		assertEquals("http://wwwinfo.mfcr.cz/cgi-bin/ares/darv_std.cgi?jazyk=cz&czk=utf&max_pocet=200&obchodni_firma=A+B&nazev_obce=Brno", dotaz);
		assertEquals(2, subjekty.size());
		AresSubjekt alfa = subjekty.get(0);
		assertEquals("Alfa s.r.o.|12345678|112|Brno|Dlouhá|12|3a|60200", alfa.getNazev() + "|" + alfa.getIco() + "|" + alfa.getKodPravniForma()
				+ "|" + alfa.getMesto() + "|" + alfa.getUlice() + "|" + alfa.getCpop() + "|" + alfa.getCor() + "|" + alfa.getPsc());
		AresSubjekt beta = subjekty.get(1);
		// The second record has no Pravni_forma or Identifikace, so the legal form code and the
		// town stay null and concatenate as null.
		assertEquals("Beta|87654321|null|null", beta.getNazev() + "|" + beta.getIco() + "|" + beta.getKodPravniForma() + "|" + beta.getMesto());
	}

	@Test
	public void dicZVbas() throws Exception {
		odpoved = vbas("<D:DIC>CZ12345678</D:DIC>");
		assertEquals("CZ12345678", service.getAresDic("12345678"));
		assertEquals("http://wwwinfo.mfcr.cz/cgi-bin/ares/darv_bas.cgi?ico=12345678", dotaz);
		// A DIC element holding only whitespace gives null instead of a blank string.
		odpoved = vbas("<D:DIC> </D:DIC>");
		assertNull(service.getAresDic("12345678"));
	}

	@Test
	public void zapisVOrNeboUZivnostenskehoUradu() throws Exception {
		odpoved = vbas("<D:ROR><D:SZ><D:SD><D:T>Krajský soud v Brně</D:T></D:SD><D:OV>C 1234</D:OV></D:SZ></D:ROR>");
		assertEquals("Zápis v OR, Krajský soud v Brně, spisová značka: C 1234", service.getAresZapisVOR("12345678"));
		odpoved = vbas("<D:RRZ><D:ZU><D:NZU>Magistrát města Brna</D:NZU><D:KZU>310</D:KZU></D:ZU></D:RRZ>");
		assertEquals("Zápsán u ŽU, Magistrát města Brna, č.ú.: 310", service.getAresZapisVOR("12345678"));
		// A VBAS containing neither ROR nor RRZ gives the fixed text saying the subject is in
		// neither register.
		odpoved = vbas("<D:DIC>CZ12345678</D:DIC>");
		assertEquals("Subjekt není zapsán v Obchod. rejstříku ani v Registru živnostenského podnikání.", service.getAresZapisVOR("12345678"));
	}

	@Test
	public void chybyKonciAresException() throws Exception {
		// Four failure paths: a body that is not XML, a root without Odpoved, an Odpoved holding
		// only an Error element, and a refused connection.
		odpoved = "toto neni XML";
		assertThrows(AresException.class, () -> service.getAresDic("12345678"));
		odpoved = ROOT + "</are:Ares_odpovedi>";
		assertThrows(AresException.class, () -> service.getAresEkonomickeSubjekty(new AresDotaz()));
		odpoved = ROOT + "<are:Odpoved><D:Error>Chyba</D:Error></are:Odpoved></are:Ares_odpovedi>";
		assertThrows(AresException.class, () -> service.getAresZapisVOR("12345678"));
		odpoved = vbas("<D:DIC>CZ12345678</D:DIC>");
		// Binds port 0 to get a free port and closes it at once, so nothing listens there and the
		// proxy connection is refused.
		try (ServerSocket volny = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(volny.getLocalPort()));
		}
		try {
			assertThrows(AresException.class, () -> service.getAresDic("12345678"));
		} finally {
			// Restores the real proxy port whatever the assertion did, because the other tests
			// share the same property.
			System.setProperty("http.proxyPort", port);
		}
	}

}
