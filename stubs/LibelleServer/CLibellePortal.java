// Stand-in for the Libelle web portal, which cannot be had: a small HTTP server on this machine
// (JDK's com.sun.net.httpserver) with the services the module ZalraTro calls, written from its
// callers. Fundorte are kept in memory; messages go to an outbox file instead of a mail server;
// the sign-in knows the persons of portal.properties and does not check passwords.
// Started by the host stand-in RIS_View.CModuleHost, or on its own by main.
package LibelleServer;

import RIS_View.CModuleHost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CLibellePortal implements HttpHandler
{
	// the elements of a fundort and of an artnachweis in the order they are sent out
	static final String[] FuoFields = { "objectid", "datum_erfassung", "datum_aenderung", "personen_id", "name", "vorname", "fundort", "kommentar", "lebensraumtyp", "tk25objnr", "fuo_id_ask", "app_guid", "hoehe" };
	static final String[] ArtFields = { "fuo_id", "objectid", "abnahme_lfu", "artencode", "stadium", "methodik", "status", "verhalten", "anzahl", "male", "female", "personen_id", "name", "vorname", "datum_beobachtung", "kommentar", "datum_erfassung", "datum_aenderung", "tk25objnr", "nw_id_ask", "app_guid" };
	// what an update may change; ids, creator and dates are the portal's
	static final String[] FuoEdit = { "fundort", "kommentar", "lebensraumtyp", "tk25objnr", "fuo_id_ask", "app_guid", "hoehe", "#epsg", "#x", "#y" };
	static final String[] ArtEdit = { "abnahme_lfu", "artencode", "stadium", "methodik", "status", "verhalten", "anzahl", "male", "female", "datum_beobachtung", "kommentar", "tk25objnr", "nw_id_ask", "app_guid" };

	private HttpServer Server = null;
	private Properties Settings = new Properties();
	public final File Outbox;
	private final LinkedHashMap<Integer, Fundort> Fundorte = new LinkedHashMap<Integer, Fundort>();
	private int NextFuoID = 1;
	private int NextArtID = 1;

	class Fundort
	{
		Map<String, String> Werte = null;
		ArrayList<Map<String, String>> Arten = new ArrayList<Map<String, String>>();
	}

	public CLibellePortal() throws Exception
	{
		try (InputStream In = CLibellePortal.class.getResourceAsStream("portal.properties"))
		{
			Settings.load(new java.io.InputStreamReader(In, StandardCharsets.UTF_8));
		}
		String Name = Settings.getProperty("Outbox", "");
		Outbox = Name.length() > 0 ? new File(Name) : new File(System.getProperty("java.io.tmpdir"), "libelle_outbox.txt");
	}

	/**
	 * Starts the portal on the host and port of Address (the module's setting LibelleServer).
	 */
	public static CLibellePortal Start(URL Address) throws Exception
	{
		CLibellePortal Portal = new CLibellePortal();
		Portal.Server = HttpServer.create(new InetSocketAddress(Address.getHost(), Address.getPort()), 0);
		Portal.Server.createContext("/", Portal);
		Portal.Server.start();
		System.out.println("Libelle-Portal (Stand-in) auf " + Address.getHost() + ":" + Address.getPort() + ", Postausgang: " + Portal.Outbox);
		return Portal;
	}

	public void Stop()
	{
		Server.stop(0);
	}

	/**
	 * Starts the portal alone, at the LibelleServer of mod_libelle.properties or at the URL given.
	 */
	public static void main(String[] args) throws Exception
	{
		Start(new URL(args.length > 0 ? args[0] : CModuleHost.ReadModuleSettings().getProperty("LibelleServer")));
	}

	@Override
	public synchronized void handle(HttpExchange Exchange)
	{
		String Answer;
		try
		{
			byte[] Body = Exchange.getRequestBody().readAllBytes();
			Map<String, String> Par = ParseForm(Exchange.getRequestURI().getRawQuery());
			String Service = Par.getOrDefault("service", "");
			String Action = Par.getOrDefault("action", "");
			if (Service.equals("personenidZuAdAccount"))
				Answer = SignIn(Par.getOrDefault("usr", ""));
			else if (Service.equals("sendeEMail"))
				Answer = SendMail(Par.getOrDefault("personenid", ""), ParseForm(new String(Body, StandardCharsets.UTF_8)));
			else if (Service.equals(Settings.getProperty("SelectService")) && Action.equals("fundort"))
				Answer = SelectFundort(Par.getOrDefault("objid", ""));
			else if (Service.equals(Settings.getProperty("SelectService")) && Action.equals("rechteck"))
				Answer = SelectRechteck(Double.parseDouble(Par.get("xMin")), Double.parseDouble(Par.get("yMin")), Double.parseDouble(Par.get("xMax")), Double.parseDouble(Par.get("yMax")));
			else if (Service.equals(Settings.getProperty("SelectService")) && Action.equals("fundorteNachBearbeiter"))
				Answer = SelectBearbeiter(Par.getOrDefault("kriterium", ""));
			else if (Service.equals(Settings.getProperty("UpdateService")) && (Action.equals("insert") || Action.equals("update")))
				Answer = Save(Action.equals("insert"), Par.getOrDefault("personenid", ""), Body);
			else
				Answer = Response("error", "Unbekannter Dienst '" + Service + "' / Aktion '" + Action + "'.");
		}
		catch (Exception ex)
		{
			Answer = Response("error", "Fehlerhafte Anfrage: " + ex.getMessage());
		}
		try
		{
			byte[] Bytes = Answer.getBytes(StandardCharsets.UTF_8);
			Exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			Exchange.sendResponseHeaders(200, Bytes.length);
			try (OutputStream Out = Exchange.getResponseBody())
			{
				Out.write(Bytes);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ Dienste

	private String SignIn(String Account)
	{
		String[] Person = FindPerson(Account);
		if (Person == null)
			return Response("error", "Das Benutzerkonto '" + Account + "' ist im Libellen-Portal nicht bekannt.");
		return Response("success", "PERSONEN_ID: " + Person[0] + ", NACHNAME: " + Person[1] + ", VORNAME: " + Person[2]);
	}

	private String SelectFundort(String ObjID)
	{
		Fundort Fuo = Fundorte.get(Integer.valueOf(ObjID));
		if (Fuo == null)
			return Response("error", "Der Fundort " + ObjID + " ist nicht vorhanden.");
		ArrayList<Fundort> Found = new ArrayList<Fundort>();
		Found.add(Fuo);
		return Angaben(Found);
	}

	private String SelectRechteck(double XMin, double YMin, double XMax, double YMax)
	{
		ArrayList<Fundort> Found = new ArrayList<Fundort>();
		for (Fundort Fuo : Fundorte.values())
		{
			double X = Double.parseDouble(Fuo.Werte.get("#x")), Y = Double.parseDouble(Fuo.Werte.get("#y"));
			if (X >= XMin && X <= XMax && Y >= YMin && Y <= YMax)
				Found.add(Fuo);
		}
		return Angaben(Found);
	}

	// every Fundort the person created or holds a record of theirs
	private String SelectBearbeiter(String PersonenID)
	{
		ArrayList<Fundort> Found = new ArrayList<Fundort>();
		for (Fundort Fuo : Fundorte.values())
		{
			boolean Own = PersonenID.equals(Fuo.Werte.get("personen_id"));
			for (Map<String, String> Art : Fuo.Arten)
				Own |= PersonenID.equals(Art.get("personen_id"));
			if (Own)
				Found.add(Fuo);
		}
		return Angaben(Found);
	}

	private String Save(boolean Insert, String PersonenID, byte[] Body) throws Exception
	{
		Element Root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(Body)).getDocumentElement();
		Element Src = Child(Root, "fundort");
		if (Src == null)
			return Response("error", "Das Dokument enthält keinen Fundort.");
		Map<String, String> Sent = ReadFields(Src, FuoFields);
		ReadShape(Src, Sent);
		String Now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
		String[] Person = FindPersonByID(PersonenID);
		Fundort Fuo;
		if (Insert)
		{
			Fuo = new Fundort();
			Fuo.Werte = Sent;
			Sent.put("objectid", String.valueOf(NextFuoID++));
			Sent.put("datum_erfassung", Now);
			Sent.put("datum_aenderung", Now);
			SetCreator(Sent, PersonenID, Person);
		}
		else
		{
			Fuo = Fundorte.get(Integer.valueOf(Sent.get("objectid")));
			if (Fuo == null)
				return Response("error", "Der Fundort " + Sent.get("objectid") + " ist nicht vorhanden.");
			if (TakeOver(Fuo.Werte, Sent, FuoEdit))
				Fuo.Werte.put("datum_aenderung", Now);
		}
		// the note of another person is appended to the comment with the writer's name
		String Anhang = Text(Child(Src, "kommentar_ergaenzung"));
		if (Anhang.length() > 0)
		{
			String Kommentar = Fuo.Werte.get("kommentar");
			Fuo.Werte.put("kommentar", (Kommentar.length() > 0 ? Kommentar + "\n" : "") + "Hinweis " + (Person == null ? PersonenID : Person[2] + " " + Person[1])
				+ " (" + new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + "): " + Anhang);
			Fuo.Werte.put("datum_aenderung", Now);
		}
		String FuoID = Fuo.Werte.get("objectid");
		ArrayList<Map<String, String>> Arten = new ArrayList<Map<String, String>>();
		for (Node Item = Src.getFirstChild(); Item != null; Item = Item.getNextSibling())
		{
			if (!Item.getNodeName().equals("artnachweis"))
				continue;
			Map<String, String> Art = ReadFields((Element)Item, ArtFields);
			Map<String, String> Old = null;
			for (Map<String, String> Stored : Fuo.Arten)
				if (Stored.get("objectid").equals(Art.get("objectid")))
					Old = Stored;
			if (Old == null)
			{
				// new record: objectid 0
				Art.put("objectid", String.valueOf(NextArtID++));
				Art.put("fuo_id", FuoID);
				Art.put("datum_erfassung", Now);
				Art.put("datum_aenderung", Now);
				SetCreator(Art, PersonenID, Person);
			}
			else
			{
				if (TakeOver(Old, Art, ArtEdit))
					Old.put("datum_aenderung", Now);
				Art = Old;
			}
			if (Art.get("abnahme_lfu").length() == 0)
				Art.put("abnahme_lfu", "false");
			Arten.add(Art);
		}
		// records no longer sent are deleted
		Fuo.Arten = Arten;
		Fundorte.put(Integer.valueOf(FuoID), Fuo);
		return Response("success", "Fundort " + FuoID + " mit " + Arten.size() + " Artnachweisen gespeichert.");
	}

	private String SendMail(String PersonenID, Map<String, String> Post) throws Exception
	{
		String SendTo = Post.getOrDefault("sendto", "");
		String Receiver;
		if (SendTo.equals("lfu"))
			Receiver = Settings.getProperty("MailLfu");
		else if (SendTo.equals("guc"))
			Receiver = Settings.getProperty("MailGuc");
		else
		{
			String[] Person = FindPersonByID(SendTo);
			if (Person == null)
				return Response("error", "Für den Empfänger '" + SendTo + "' ist keine E-Mail-Adresse bekannt.");
			Receiver = Person[3];
		}
		String[] Sender = FindPersonByID(PersonenID);
		try (Writer Out = new OutputStreamWriter(new FileOutputStream(Outbox, true), StandardCharsets.UTF_8))
		{
			Out.write("----- " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + "\n");
			Out.write("Von: " + (Sender == null ? PersonenID : Sender[2] + " " + Sender[1] + " <" + Sender[3] + ">") + "\n");
			Out.write("An: " + Receiver + "\n");
			if (Post.getOrDefault("addresses", "").length() > 0)
				Out.write("Kopie: " + Post.get("addresses") + "\n");
			Out.write("Link: " + Post.getOrDefault("link", "") + "\n\n" + Post.getOrDefault("text", "") + "\n\n");
		}
		return Response("success", "Nachricht an " + Receiver + " versendet.");
	}

	// ------------------------------------------------------------------ Hilfen

	// account=PERSONEN_ID;NACHNAME;VORNAME;E-Mail
	private String[] FindPerson(String Account)
	{
		String Entry = Settings.getProperty("Person." + Account);
		return Entry == null ? null : Entry.split(";", -1);
	}

	private String[] FindPersonByID(String PersonenID)
	{
		for (String Key : Settings.stringPropertyNames())
		{
			if (Key.startsWith("Person.") && Settings.getProperty(Key).startsWith(PersonenID + ";"))
				return FindPerson(Key.substring(7));
		}
		return null;
	}

	private void SetCreator(Map<String, String> Werte, String PersonenID, String[] Person)
	{
		Werte.put("personen_id", PersonenID);
		Werte.put("name", Person == null ? "" : Person[1]);
		Werte.put("vorname", Person == null ? "" : Person[2]);
	}

	// copies the named values from Sent into Stored; true when one of them differed
	private boolean TakeOver(Map<String, String> Stored, Map<String, String> Sent, String[] Names)
	{
		boolean Changed = false;
		for (String Name : Names)
		{
			Changed |= !Sent.get(Name).equals(Stored.get(Name));
			Stored.put(Name, Sent.get(Name));
		}
		return Changed;
	}

	private static Map<String, String> ParseForm(String Form) throws Exception
	{
		Map<String, String> Par = new HashMap<String, String>();
		if (Form == null)
			return Par;
		for (String Pair : Form.split("&"))
		{
			int Eq = Pair.indexOf('=');
			if (Eq > 0)
				Par.put(URLDecoder.decode(Pair.substring(0, Eq), "UTF-8"), URLDecoder.decode(Pair.substring(Eq + 1), "UTF-8"));
		}
		return Par;
	}

	private static Element Child(Element Parent, String Name)
	{
		for (Node Item = Parent.getFirstChild(); Item != null; Item = Item.getNextSibling())
			if (Item.getNodeName().equals(Name))
				return (Element)Item;
		return null;
	}

	// text of an element; a missing one or xsi:nil gives ""
	private static String Text(Element Item)
	{
		if (Item == null || "true".equals(Item.getAttribute("xsi:nil")))
			return "";
		return Item.getTextContent().trim();
	}

	private static Map<String, String> ReadFields(Element Src, String[] Names)
	{
		Map<String, String> Werte = new LinkedHashMap<String, String>();
		for (String Name : Names)
			Werte.put(Name, Text(Child(Src, Name)));
		return Werte;
	}

	// shape/gml:Point srsName="urn:ogc:def:crs:EPSG::<epsg>" with gml:pos "x y"
	private static void ReadShape(Element Src, Map<String, String> Werte) throws Exception
	{
		Element Shape = Child(Src, "shape");
		Element Point = Shape == null ? null : Child(Shape, "gml:Point");
		Element Pos = Point == null ? null : Child(Point, "gml:pos");
		if (Pos == null)
			throw new Exception("Der Fundort hat keinen Punkt.");
		String SRS = Point.getAttribute("srsName");
		String[] XY = Text(Pos).split("\\s+");
		Werte.put("#epsg", SRS.substring(SRS.lastIndexOf(':') + 1));
		Werte.put("#x", String.valueOf(Double.parseDouble(XY[0])));
		Werte.put("#y", String.valueOf(Double.parseDouble(XY[1])));
	}

	private static String Escape(String Text)
	{
		return Text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String Response(String Tag, String Text)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><" + Tag + ">" + Escape(Text) + "</" + Tag + "></response>";
	}

	private static void AppendFields(StringBuilder Xml, Map<String, String> Werte, String[] Names)
	{
		for (String Name : Names)
			Xml.append('<').append(Name).append('>').append(Escape(Werte.get(Name))).append("</").append(Name).append('>');
	}

	// <libellenangaben> in the form the module's ParseArtenOrte reads
	private static String Angaben(ArrayList<Fundort> Found)
	{
		StringBuilder Xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><libellenangaben xmlns:gml=\"http://www.opengis.net/gml/3.2\">");
		for (Fundort Fuo : Found)
		{
			Xml.append("<fundort>");
			AppendFields(Xml, Fuo.Werte, FuoFields);
			Xml.append("<shape><gml:Point srsName=\"urn:ogc:def:crs:EPSG::").append(Fuo.Werte.get("#epsg")).append("\"><gml:pos>")
				.append(Fuo.Werte.get("#x")).append(' ').append(Fuo.Werte.get("#y")).append("</gml:pos></gml:Point></shape>");
			for (Map<String, String> Art : Fuo.Arten)
			{
				Xml.append("<artnachweis>");
				AppendFields(Xml, Art, ArtFields);
				Xml.append("</artnachweis>");
			}
			Xml.append("</fundort>");
		}
		return Xml.append("</libellenangaben>").toString();
	}
}
