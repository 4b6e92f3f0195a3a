/*
 * Tests CZalraTro's XML reading and writing, its date conversions and its export table, using one
 * fixture shared by all tests. Parse turns a string into a DOM element. Orte wraps a fundort body
 * in a libellenangaben root and hands it to ParseArtenOrte. Error returns the message of the
 * exception that parsing throws, or null if there is none. Tests build their inputs from the
 * constant fragments Fundort, Shape and Art, and derive faulty cases from them with replace.
 */
package ZalraTro;

import static org.junit.Assert.*;

import RIS_View.CPoint;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

// CZalraTro's XML in and out, its date conversions and the export table
public class XmlTest
{
	/**
	 * Built once by Start for the whole class and closed once by Stop.
	 */
	static CFixture Fix = null;
	static CZalraTro Module = null;

	/**
	 * The fractions .5 and .25 are exact in binary, so the coordinates can be compared with a
	 * delta of 0.
	 */
	static final String Shape = "<shape><gml:Point srsName=\"urn:ogc:def:crs:EPSG::25832\"><gml:pos>690000.5 5334000.25</gml:pos></gml:Point></shape>";
	/**
	 * The tab and newline inside fundort are there for the export test, which expects them turned
	 * into spaces.
	 */
	static final String Fundort = "<objectid>7</objectid><personen_id>4713</personen_id><name>Schmidt</name><vorname>Karl</vorname>"
		+ "<fundort>Am See,\tNordufer\nbeim Steg</fundort><kommentar/><lebensraumtyp>SG</lebensraumtyp><tk25objnr>7131-0042</tk25objnr>"
		+ "<datum_erfassung>2021-05-02T10:00:00</datum_erfassung><datum_aenderung>2021-05-03T11:00:00</datum_aenderung>";
	/**
	 * The personen_id 4713 differs from the 4711 that MakeGmlDoc writes for the fixture's own
	 * user, so parsed records come out as another person's.
	 */
	static final String Art = "<artnachweis><fuo_id>7</fuo_id><objectid>9</objectid><abnahme_lfu>true</abnahme_lfu><artencode>1010</artencode>"
		+ "<stadium>E</stadium><methodik>EX</methodik><status>XX</status><verhalten>FL</verhalten><anzahl/><male>1</male><female/>"
		+ "<personen_id>4713</personen_id><name>Schmidt</name><vorname>Karl</vorname><datum_beobachtung>2021-05-01T00:00:00.000+02:00</datum_beobachtung>"
		+ "<kommentar>k</kommentar><datum_erfassung>2021-05-02T10:00:00</datum_erfassung><datum_aenderung>2021-05-02T10:00:00</datum_aenderung></artnachweis>";

	@BeforeClass
	public static void Start() throws Exception
	{
		Fix = new CFixture("meier");
		Module = Fix.Module;
	}

	@AfterClass
	public static void Stop() throws Exception
	{
		Fix.Close();
	}

	static Element Parse(String Xml) throws Exception
	{
		// Encodes the text as UTF-8 so that umlauts reach the parser unchanged.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(Xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	static ArrayList<ArtenFundort> Orte(String Body) throws Exception
	{
		// Builds the same libellenangaben form, with the gml namespace declared, that the portal
		// answers with.
		return Module.ParseArtenOrte(Parse("<libellenangaben xmlns:gml=\"http://www.opengis.net/gml/3.2\"><fundort>" + Body + "</fundort></libellenangaben>"));
	}

	static String Error(String Body)
	{
		try
		{
			Orte(Body);
			return null;
		}
		catch (Exception ex)
		{
			return ex.getMessage();
		}
	}

	@Test
	public void ParsesAFundortWithItsRecords() throws Exception
	{
		ArtenFundort Ort = Orte(Fundort + Shape + Art).get(0);
		CZalraTro.Fundort Fuo = (CZalraTro.Fundort)Ort.Fundort;
		assertEquals(7, Fuo.FuoID);
		assertEquals(690000.5, Fuo.Shape.PosX, 0);
		assertEquals(5334000.25, Fuo.Shape.PosY, 0);
		// The code SG is shown by its table text.
		assertEquals("Stillgewässer", Fuo.LRType.toString());
		assertEquals("7131-0042", Fuo.AskNr);
		// The creator 4713 is not the fixture's user, so there is no edit right.
		assertFalse(Fuo.EditRight);
		CZalraTro.LibelleArt Record = (CZalraTro.LibelleArt)Ort.ArtenList.get(0);
		assertTrue(Record.LfuOK);
		assertEquals("Zwerglibelle !", Record.Artname.toString());
		// The empty anzahl element gives null, not 0.
		assertNull(Record.Anzahl);
		assertEquals(1, Record.Male.intValue());
		// The ISO timestamp with its offset comes back in the module's dd.MM.yyyy HH:mm:ss form.
		assertEquals("01.05.2021 00:00:00", Record.DateBeob);
		assertEquals("XX", Record.Status.Code);
		assertFalse(Record.EditRight);
	}

	@Test
	public void RejectsAnotherEpsgAndAFundortWithoutPoint()
	{
		assertEquals("ParseFundpunkt: die EPSG (31468) passt nicht zur internen EPSG (25832).", Error(Fundort + Shape.replace("25832", "31468")));
		// Records without a shape element are rejected for the Fundort as a whole.
		assertEquals("ParseArtenOrte: Kein Fundpunkt vorhanden.", Error(Fundort + Art));
		// A Point with no pos gives its own message.
		assertEquals("ParseFundpunkt: konnte keinen gültigen Punkt erkennen.", Error(Fundort + "<shape><gml:Point srsName=\"EPSG::25832\"/></shape>"));
	}

	@Test
	public void MakeGmlDocWritesNilsAndTheSrsAndDropsTheNoteOnOnesOwnFundort() throws Exception
	{
		ArtenFundort Own = new ArtenFundort();
		CZalraTro.Fundort Fuo = Module.new Fundort();
		Fuo.Shape = new CPoint(690000.5, 5334000.25);
		Fuo.Anhang = "Hinweis";
		Own.Fundort = Fuo;
		Own.ArtenList.add(Module.new LibelleArt());
		Document Doc = Module.MakeGmlDoc(Own);
		Element Root = Doc.getDocumentElement();
		// On one's own Fundort the note is not written; its element carries xsi:nil instead.
		assertEquals("true", ((Element)Root.getElementsByTagName("kommentar_ergaenzung").item(0)).getAttribute("xsi:nil"));
		assertEquals("true", ((Element)Root.getElementsByTagName("lebensraumtyp").item(0)).getAttribute("xsi:nil"));
		assertEquals("4711", Root.getElementsByTagName("personen_id").item(0).getTextContent());
		Element Point = (Element)Root.getElementsByTagName("gml:Point").item(0);
		assertEquals("urn:ogc:def:crs:EPSG::25832", Point.getAttribute("srsName"));
		assertEquals("690000.5 5334000.25", Point.getTextContent());
		Element Record = (Element)Root.getElementsByTagName("artnachweis").item(0);
		assertEquals("true", ((Element)Record.getElementsByTagName("anzahl").item(0)).getAttribute("xsi:nil"));
		// LfuOK defaults to false and is written out as "false".
		assertEquals("false", Record.getElementsByTagName("abnahme_lfu").item(0).getTextContent());
		// another person's Fundort keeps the note
		ArtenFundort Other = Orte(Fundort + Shape + Art).get(0);
		((CZalraTro.Fundort)Other.Fundort).Anhang = "Hinweis";
		assertEquals("Hinweis", Module.MakeGmlDoc(Other).getElementsByTagName("kommentar_ergaenzung").item(0).getTextContent());
	}

	@Test
	public void ConvertsDates()
	{
		XMLGregorianCalendar Date = Module.StringToXmlDateTime("05.06.2021 00:00:00");
		// XMLGregorianCalendar counts months from 1, so June is 6.
		assertEquals("2021-6-5 0", Date.getYear() + "-" + Date.getMonth() + "-" + Date.getDay() + " " + Date.getHour());
		// Two-digit and unpadded parts are rejected with null.
		assertNull(Module.StringToXmlDateTime("5.6.21"));
		assertEquals("05.06.2021 07:08:09", Module.XmlDateTimeToString(Module.Gregorian2TimeStamp("2021-06-05T07:08:09")));
		assertNull(Module.Gregorian2TimeStamp("05.06.2021"));
		// A null date gives "".
		assertEquals("", Module.XmlDateTimeToString(null));
	}

	@Test
	public void ExportTableHasOneCleanLinePerRecord() throws Exception
	{
		ArrayList<ArtenFundort> Orte = Orte(Fundort + Shape + Art + Art.replace("<male>1</male>", "<male/>"));
		String[] Lines = Module.MakeTslString(Orte).split("\r\n");
		// One header line plus one line per record: 1 + 2 = 3.
		assertEquals(3, Lines.length);
		assertEquals(26, Lines[0].split("\t").length);
		// The limit -1 keeps trailing empty cells, so the count stays 26.
		String[] Cells = Lines[1].split("\t", -1);
		assertEquals(26, Cells.length);
		// Coordinates are written with a decimal comma and three places: 690000.5 becomes
		// "690000,500".
		assertEquals("690000,500 5334000,250", Cells[1]);
		assertEquals("02.05.2021", Cells[5]);
		assertEquals("Stillgewässer", Cells[8]);
		// Tab and newline in the description become spaces, so no cell can break the table's
		// lines.
		assertEquals("Am See, Nordufer beim Steg", Cells[9]);
		assertEquals("Zwerglibelle !", Cells[17]);
		// A null count gives an empty cell.
		assertEquals("", Cells[18]);
		assertEquals("1", Cells[19]);
		assertEquals("", Lines[2].split("\t", -1)[19]);
		// a Fundort never edited has no edit date and is still exported
		Lines = Module.MakeTslString(Orte(Fundort.replace("2021-05-03T11:00:00", "") + Shape + Art)).split("\r\n");
		assertEquals(2, Lines.length);
		// Cell 6 holds the edit date, which is empty here.
		assertEquals("", Lines[1].split("\t", -1)[6]);
	}
}
