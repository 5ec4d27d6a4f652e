/*
 * Holds one economic subject found by a register search as eight strings with plain getters and
 * setters. The test expects the town to be null when a result record has no address block, and the
 * example relies on that null to print such a subject without an address.
 */
package cz.mineza.service.ares;

/**
 * Ekonomicky subjekt nalezeny v registru ARES.
 */
public class AresSubjekt {

	private String nazev;
	private String ico;
	private String kodPravniForma;
	private String mesto;
	private String ulice;
	private String cpop;
	/**
	 * A String, not a number, because the value can hold letters: the test reads Cislo_orientacni
	 * 3a into it.
	 */
	private String cor;
	private String psc;

	public String getNazev() {
		return nazev;
	}

	public void setNazev(String nazev) {
		this.nazev = nazev;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getKodPravniForma() {
		return kodPravniForma;
	}

	public void setKodPravniForma(String kodPravniForma) {
		this.kodPravniForma = kodPravniForma;
	}

	public String getMesto() {
		return mesto;
	}

	public void setMesto(String mesto) {
		this.mesto = mesto;
	}

	public String getUlice() {
		return ulice;
	}

	public void setUlice(String ulice) {
		this.ulice = ulice;
	}

	public String getCpop() {
		return cpop;
	}

	public void setCpop(String cpop) {
		this.cpop = cpop;
	}

	public String getCor() {
		return cor;
	}

	public void setCor(String cor) {
		this.cor = cor;
	}

	public String getPsc() {
		return psc;
	}

	public void setPsc(String psc) {
		this.psc = psc;
	}

}
