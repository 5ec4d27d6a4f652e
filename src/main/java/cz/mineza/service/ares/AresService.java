package cz.mineza.service.ares;

import cz.mineza.service.ares.exception.AresException;

import java.util.List;

/**
 * Lookups in the ARES register, either by ICO or by a composite query. Every method reports
 * communication failures and unexpected response structure as the checked AresException.
 */
public interface AresService {

	/**
	 * Metoda provede vyhledani firem na zaklade vstupnich dat.
	 *
	 * @param dotaz  dotaz pro vyhledani
	 * @return seznam nalezenych firem
	 * @throws AresException pri chybe komunikace nebo spatnych vstupnich datech
	 */
	public List<AresSubjekt> getAresEkonomickeSubjekty(AresDotaz dotaz) throws AresException;

	/**
	 * Metoda provede vyhledani DIC pro zadane ICO.
	 *
	 * @param ico  ICO pro nalezeni DIC
	 * @return DIC nalezene firmy
	 * @throws AresException  pri chybe komunikace nebo spatnych vstupnich datech
	 */
	public String getAresDic(String ico) throws AresException;

	/**
	 * Metoda provede vyhledani zapisu v OR pro zadane ICO.
	 *
	 * @param ico  ICO pro nalezeni zapisu v OR
	 * @return popis zapisu v OR
	 * @throws AresException  pri chybe komunikace nebo spatnych vstupnich datech
	 */
	public String getAresZapisVOR(String ico) throws AresException;

}
