/*
 * Queries the ARES registry over HTTP and turns its XML responses into Java values. Each public
 * method builds a query URL and passes it to getDocumentFromURL, which opens the connection with
 * timeouts, parses the stream with JDOM and wraps parse or I/O failures in AresException.
 * getAresDic and getAresZapisVOR both call the basic-data endpoint and walk Odpoved/VBAS, throwing
 * AresException when a required element is absent. getAresEkonomickeSubjekty builds its query
 * string with appendParameter and maps each Zaznam element to an AresSubjekt. Calls share no state
 * beyond the constants and the logger.
 */
package cz.mineza.service.ares.impl;

import cz.mineza.helpers.StringHelper;
import cz.mineza.service.ares.AresDotaz;
import cz.mineza.service.ares.AresService;
import cz.mineza.service.ares.AresSubjekt;
import cz.mineza.service.ares.exception.AresException;
import cz.mineza.stereotype.Service;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Implementation of interface AresService for using Ares internet application
 */
@Service
public class AresServiceImpl implements AresService
{

	// Definice zakladni URL pro ziskavani informaci z Aresu
	private static final String ARES_URL = "http://wwwinfo.mfcr.cz/cgi-bin/ares/darv_std.cgi?jazyk=cz&czk=utf&max_pocet=200&";
	/**
	 * ARES_URL ends in '&' so that appended parameters follow it directly. This base ends in
	 * "ico=", and callers append the ICO as given, without URL encoding.
	 */
	private static final String ARES_BASIC_URL = "http://wwwinfo.mfcr.cz/cgi-bin/ares/darv_bas.cgi?ico=";
	// Casovy limit pro navazani spojeni s Aresem a pro cteni odpovedi (ms)
	private static final int ARES_TIMEOUT = 30000;

	/**
	 * Used only to warn when a search record has no address.
	 */
	static Logger logger = Logger.getLogger(AresServiceImpl.class);

	@Override
	public String getAresDic(String ico) throws AresException
	{
		// The assertion is checked only when the JVM runs with assertions enabled.
		assert ico != null : "Ares musi byt volan s vyplnenym ICO.";
		Document doc = getDocumentFromURL(ARES_BASIC_URL + ico);
		Element root = doc.getRootElement();
		Element odpoved = root.getChild("Odpoved", root.getNamespace());
		if (odpoved == null) throw new AresException("Chyba při zpracování odpovědi od registru ARES: XML neobsauje element 'Odpoved'.");
		// The children of Odpoved use a namespace different from the root's. The namespace is
		// taken from the first child, so the VBAS and DIC lookups need no hardcoded namespace URI.
		Namespace dNamespace = ((Element) odpoved.getChildren().get(0)).getNamespace();
		Element vbas = odpoved.getChild("VBAS", dNamespace);
		if (vbas == null) throw new AresException("Chyba při zpracování odpovědi od registru ARES: XML neobsauje element 'VBAS'.");
		// getChildText yields null when the DIC element is missing. An empty or blank value is
		// then normalised to null below.
		String dic = vbas.getChildText("DIC", dNamespace);
		// Pokud ve vraceny elementu neni nic uvedeno, vraci se null
		if (StringHelper.isNull(dic)) dic = null;
		return dic;
	}

	@Override
	public String getAresZapisVOR(String ico) throws AresException
	{
		assert ico != null : "Ares musi byt volan s vyplnenym ICO.";
		Document doc = getDocumentFromURL(ARES_BASIC_URL + ico);
		// Stays null when ROR or RRZ exists but its name text is empty.
		String zapis = null;
		Element root = doc.getRootElement();
		Element odpoved = root.getChild("Odpoved", root.getNamespace());
		if (odpoved == null) throw new AresException("Chyba při zpracování odpovědi od registru ARES: XML neobsauje element 'Odpoved'.");
		Namespace dNamespace = ((Element) odpoved.getChildren().get(0)).getNamespace();
		Element vbas = odpoved.getChild("VBAS", dNamespace);
		if (vbas == null) throw new AresException("Chyba při zpracování odpovědi od registru ARES: XML neobsauje element 'VBAS'.");
		Element ror = vbas.getChild("ROR", dNamespace);
		Element rrz = vbas.getChild("RRZ", dNamespace);
		// ROR takes precedence: if both ROR and RRZ are present, only the commercial register is
		// described. For example, SD/T "X" and SZ/OV "C 1" give "Zápis v OR, X, spisová značka: C
		// 1".
		if (ror != null)
		{
			Element sz = ror.getChild("SZ", dNamespace);
			if (sz == null) throw new AresException("Chyba při zpracování odpovědi od registru ARES: XML neobsauje element 'SZ'.");
			Element sd = sz.getChild("SD", dNamespace);
			if (sd == null) throw new AresException("Chyba při zpracování odpovědi od registru ARES: XML neobsauje element 'SD'.");
			String soud = sd.getChildText("T", dNamespace);
			if (!StringHelper.isNull(soud))
			{
				zapis = "Zápis v OR, " + soud;
				String spisovaZnacka = sz.getChildText("OV", dNamespace);
				if (!StringHelper.isNull(spisovaZnacka)) zapis += ", spisová značka: " + spisovaZnacka;
			}
		}
		else if (rrz != null)
		{
			// A trade licensing office with NZU "Y" and KZU "123" gives "Zápsán u ŽU, Y, č.ú.:
			// 123". The number is appended only when KZU is non-empty.
			Element zu = rrz.getChild("ZU", dNamespace);
			if (zu == null) throw new AresException("Chyba při zpracování odpovědi od registru ARES: XML neobsauje element 'ZU'.");
			String zivnostUrad = zu.getChildText("NZU", dNamespace);
			if (!StringHelper.isNull(zivnostUrad))
			{
				zapis = "Zápsán u ŽU, " + zivnostUrad;
				String zivnostUradCislo = zu.getChildText("KZU", dNamespace);
				if (!StringHelper.isNull(zivnostUradCislo)) zapis += ", č.ú.: " + zivnostUradCislo;
			}
		}
		else
		{
			// Reached only when VBAS has neither a ROR nor an RRZ child.
			zapis = "Subjekt není zapsán v Obchod. rejstříku ani v Registru živnostenského podnikání.";
		}
		return zapis;
	}


	@Override
	public List<AresSubjekt> getAresEkonomickeSubjekty(AresDotaz dotaz) throws AresException
	{
		assert dotaz != null : "Ares musi byt volan s vyplnenym objektem dotaz.";
		//Nacteme atributy pro vyhledavani a pridame je k url. adrese
		StringBuffer params = new StringBuffer();
		// Each non-empty value adds "name=value&", and empty ones are skipped. An ico of "123" and
		// an obec of "Praha" with no name give "ico=123&nazev_obce=Praha&". The trailing '&' is
		// removed in getDocumentFromURL.
		appendParameter(params, "ico", dotaz.getIco());
		appendParameter(params, "obchodni_firma", dotaz.getObchodniJmeno());
		appendParameter(params, "nazev_obce", dotaz.getObec());
		Document doc = getDocumentFromURL(ARES_URL + params.toString());

		Element root = doc.getRootElement();
		Element odpoved = root.getChild("Odpoved", root.getNamespace());
		if (odpoved == null) throw new AresException("Chyba při zpracování odpovědi od registru ARES: XML neobsauje element 'Odpoved'.");
		// vraci seznam nalezenych firem
		List<AresSubjekt> listResponse = new LinkedList<AresSubjekt>();
		// Projdu seznam nalezenych subjektu a pro kazdou rozpoznam : nazev, adreslu, ico, a kod pravni formy:
		// k pozdejsimu jednoznacnemu identifikovani subjektu.
		for (Object zaznamObj : odpoved.getChildren("Zaznam", root.getNamespace()))
		{
			// The cast is needed because JDOM's getChildren returns a raw list. Unlike the basic
			// endpoint, this response keeps Zaznam and its fields in the root namespace.
			Element zaznam = (Element)zaznamObj;
			AresSubjekt subjekt = new AresSubjekt();
			// Ziskam hlavni nazev firmy
			subjekt.setNazev(zaznam.getChildText("Obchodni_firma", root.getNamespace()));
			// Ziskam ico
			subjekt.setIco(zaznam.getChildText("ICO", root.getNamespace()));
			// Ziskam kod pravni formy
			Element pravniForma = zaznam.getChild("Pravni_forma", root.getNamespace());
			// The legal-form code is the text of the first child of Pravni_forma. A missing or
			// childless element leaves the code unset.
			if (pravniForma != null && !pravniForma.getChildren().isEmpty())
			{
				subjekt.setKodPravniForma(((Element) pravniForma.getChildren().get(0)).getText());
			}
			// Ziskam adresu
			Element adresa = (zaznam.getChild("Identifikace", root.getNamespace()) != null ? zaznam.getChild("Identifikace", root.getNamespace()).getChild("Adresa_ARES", root.getNamespace()) : null);
			if (adresa != null)
			{
				// The address fields are read in the namespace of the first child of Adresa_ARES.
				Namespace dttNamespace = ((Element) adresa.getChildren().get(0)).getNamespace();
				subjekt.setMesto(adresa.getChildText("Nazev_obce", dttNamespace));
				subjekt.setUlice(adresa.getChildText("Nazev_ulice", dttNamespace));
				subjekt.setCpop(adresa.getChildText("Cislo_domovni", dttNamespace));
				subjekt.setCor(adresa.getChildText("Cislo_orientacni", dttNamespace));
				subjekt.setPsc(adresa.getChildText("PSC", dttNamespace));
			}
			else
			{
				// The record is still added below, just without address fields.
				logger.warn("Nenalezena adresa.");
			}
			listResponse.add(subjekt);
		}
		// Empty when the response contains no Zaznam elements.
		return listResponse;
	}

	/**
	 * Return Document with response from Ares service
	 *
	 * @param address URL of the query sent to Ares
	 * @return Document
	 * @throws AresException
	 */
	private Document getDocumentFromURL(String address) throws AresException
	{
		Document doc = null;
		//ocistim adresu od nadbytecnych & na konci
		if (address.endsWith("&"))
		{
			// For example "…max_pocet=200&ico=1&" becomes "…ico=1". If no parameters were
			// appended, ARES_URL's own trailing '&' is trimmed instead.
			address = address.substring(0, address.length() - 1);
		}

		// Nacitam z Aresu vstupni data pro vyhledavani
		try
		{
			URL url = new URL(address);
			URLConnection conn = url.openConnection();
			// Both limits are 30 s. A timeout surfaces as an IOException and is wrapped by the
			// last catch clause.
			conn.setConnectTimeout(ARES_TIMEOUT);
			conn.setReadTimeout(ARES_TIMEOUT);
			conn.addRequestProperty("Accept-Language", "cs");
			// Konstruktor SAXBuilder bere vstupni parametr, zda se validuje
			SAXBuilder builder = new SAXBuilder(false);
			// Externi entity a DTD se nenacitaji
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Parses the whole response stream. A body that is not well-formed XML raises
			// JDOMException.
			doc = builder.build(conn.getInputStream());
		}
		catch (JDOMException ex)
		{
			throw new AresException("Odpověď vrácená z registru ARES má nesprávný formát.", ex);
		}
		catch (MalformedURLException ex)
		{
			// MalformedURLException is a subclass of IOException, so this clause must stay before
			// the IOException clause to keep its specific message.
			throw new AresException("Chyba při komunikaci s registrem ARES - adresa má nesprávný formát.", ex);
		}
		catch (IOException ex)
			{
			throw new AresException("Chyba při komunikaci s registrem ARES.", ex);
		}
		// Never null here, because every failure path above throws.
		return doc;
	}

	/**
	 * Appends "name=encodedValue&" only for values that StringHelper.isNull does not reject.
	 * URLEncoder uses form encoding, so "Nové Město" becomes "Nov%C3%A9+M%C4%9Bsto".
	 */
	private void appendParameter(StringBuffer url, String paramName, String value)
	{
		if (!StringHelper.isNull(value))
		{
			url.append(paramName);
			url.append('=');
			try
			{
				// Every Java platform must support UTF-8, so the catch below exists only to
				// satisfy the checked exception.
				url.append(URLEncoder.encode(value, "UTF-8"));
			}
			catch (UnsupportedEncodingException ex)
			{
				// UTF-8 je vzdy podporovano
				throw new AssertionError(ex);
			}
			url.append('&');
		}

	}

}
