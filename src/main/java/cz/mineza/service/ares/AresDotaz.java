package cz.mineza.service.ares;

/**
 * Dotaz pro vyhledani ekonomickych subjektu v registru ARES. Prazdna pole se do dotazu nepridavaji.
 */
public class AresDotaz {

	private String ico;
	private String obchodniJmeno;
	private String obec;

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getObchodniJmeno() {
		return obchodniJmeno;
	}

	public void setObchodniJmeno(String obchodniJmeno) {
		this.obchodniJmeno = obchodniJmeno;
	}

	public String getObec() {
		return obec;
	}

	public void setObec(String obec) {
		this.obec = obec;
	}

}
