/*
 * The library's one short example: runs the three jobs of AresService from the command line.
 *   dic ICO | zapis ICO | hledat ICO NAME TOWN (an empty argument leaves that field blank)
 */
import cz.mineza.service.ares.AresDotaz;
import cz.mineza.service.ares.AresService;
import cz.mineza.service.ares.AresSubjekt;
import cz.mineza.service.ares.exception.AresException;
import cz.mineza.service.ares.impl.AresServiceImpl;

import org.apache.log4j.BasicConfigurator;

public class AresExample {

	public static void main(String[] args) {
		BasicConfigurator.configure();
		AresService ares = new AresServiceImpl();
		try {
			switch (args[0]) {
			case "dic":
				System.out.println(ares.getAresDic(args[1]));
				break;
			case "zapis":
				System.out.println(ares.getAresZapisVOR(args[1]));
				break;
			case "hledat":
				AresDotaz dotaz = new AresDotaz();
				dotaz.setIco(args[1]);
				dotaz.setObchodniJmeno(args[2]);
				dotaz.setObec(args[3]);
				for (AresSubjekt s : ares.getAresEkonomickeSubjekty(dotaz)) {
					System.out.println(String.join("; ", s.getNazev(), s.getIco(), s.getKodPravniForma(),
							s.getMesto() == null ? "bez adresy" : s.getUlice() + " " + s.getCpop() + "/" + s.getCor() + ", " + s.getPsc() + " " + s.getMesto()));
				}
				break;
			default:
				System.err.println("Pouziti: dic ICO | zapis ICO | hledat ICO NAZEV OBEC");
			}
		}
		catch (AresException ex) {
			System.err.println(ex.getMessage());
			System.exit(1);
		}
	}

}
