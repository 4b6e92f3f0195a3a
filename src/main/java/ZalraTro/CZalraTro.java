/*
 * Plug-in module for a map container that reads settings from a properties file at the code base,
 * builds its menu and exchanges finding sites and their species records with a remote HTTP service
 * answering in XML. Reads go UrlStream, StreamToDom, then ParseArtenOrte, which calls
 * ParseFundpunkt and ParseArt and resolves codes through the catalog map that CodesReaderThread
 * loads by SQL in the background. Saving goes MakeGmlDoc, DomDocToStream and an HTTP POST. Each
 * request carries the personal ID cached by GetUserID, the user name and the password from
 * CryptPwd. GetUserID contacts the server only after getMenu has found the module right, and
 * catalog lookups yield null until every code table is stored.
 */
package ZalraTro;

import Crypto.Cipher;

import RIS_View.CPoint;
import RIS_View.CRect;
import RIS_View.IExternModule;
import RIS_View.IExternTool;
import RIS_View.IModuleContainer;
import RIS_View.ISecurity;
import RIS_View.MapPaintEvent;
import RIS_View.MapPaintEventListener;
import RIS_View.ModFeatureInfo;

import SqlSet.ISqlSet;
import SqlSet.SetBox;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Hauptklasse für Modul (Plugin) zur Erfassung von Libellen
 * Die Properties-Datei 'mod_libelle.properties' muss sich im CodeBase-Verzeichnis befinden.
 */
public class CZalraTro implements IExternModule, MapPaintEventListener {

	protected static final String Version = "2.5";
	/**
	 * The container object is also cast to ISecurity in the constructor and to ISqlSet in
	 * ReadCodesTable, so it must implement both interfaces or those casts throw
	 * ClassCastException.
	 */
	private IModuleContainer Mod = null;
	private ISecurity Sec = null;
	private Cipher ModCipher = null;
	/**
	 * AES stays in force unless the CryptoMode property names DES; any other property value keeps
	 * the default.
	 */
	private Cipher.Provider CryptoMode = Cipher.Provider.AES;
	private JMenu ModMenu = null;
	private JMenuItem AboutItem = null;
	private JMenuItem ManualItem = null;
	private JMenuItem ShowItem = null;
	private JMenuItem QueryItem = null;
	private JMenuItem SendItem = null;
	private JMenuItem UserItem = null;
	private JMenuItem CheckItem = null;
	private JMenuItem FilterItem = null;
	/**
	 * Stays null when the properties file cannot be opened; all settings then keep the defaults
	 * given in these field initialisers.
	 */
	private Properties ModProps = null;
	/**
	 * Maps a catalog key such as "art" or "lrt" to a CCodeEntry array. It is volatile because
	 * CodesReaderThread assigns it while the UI thread reads it through GetCodeEntries, and it
	 * stays null until all six tables have been read.
	 */
	private volatile Hashtable CodeEntries = null; // vom CodesReaderThread gesetzt
	private CDlgEditLibelle DlgEdit = null;
	protected CLibelleTool ToolUpdate = null;
	private DocumentBuilderFactory DomFactory = null;
	protected ComplexFilter DynamicFilter = null;
	private CDlgFilter DlgFilter = null;
	/**
	 * Set only in getMenu; GetUserID contacts the server only when this is true, so calls made
	 * before getMenu return an empty ID.
	 */
	private boolean HasModuleRight = false;
	/**
	 * Desired visibility of the mapping dialog; ShowToolsDlg may force it back to false when the
	 * splash dialog is not confirmed.
	 */
	private boolean ShowTools = false;
	/**
	 * Stays true until the splash dialog is closed with status 1 once; after that ShowToolsDlg
	 * skips it for the rest of the session.
	 */
	private boolean ShowSplash = true;
	/**
	 * Toggled by the menu check items and mirrored into their selection state, which is what the
	 * owner and check filters are given.
	 */
	private boolean UserOnly = false;
	private boolean NoCheck = false;
	/**
	 * Cascading position for detail dialogs: it grows by 20 per dialog and wraps to 0 after 320,
	 * giving 17 positions from 0 to 320.
	 */
	protected int DlgOfs = 0;
	/**
	 * Set to 32000000 only when the container reports EPSG 4647, whose eastings carry the zone
	 * number 32 as a prefix.
	 */
	protected int Z32Ofs = 0;			// Spezial EPSG 4647
	protected int InternEPSG = 0;		// zur Vermeidung wiederholter Aufrufe von Mod.GetInternEPSG()
	/**
	 * Null means not yet resolved, Unknown means the server rejected the login, any other value is
	 * the personal ID used in all requests.
	 */
	private String UserID = null;
	private String Notice = "";
	private String ShowUrl = "";
	private String HelpUrl = "";
	private String UserFirstName = "";
	private String UserLastName = "";
	private String LibelleServer = "";
	private String SelectService = "";
	private String UpdateService = "";
	private String CodesConnect = "";
	/**
	 * LayerName, QuerySvc and FuoIdent can be overridden by the properties Layer, Query and Ident;
	 * ObjIdent has no property and is the parameter name for the site ID in SelectLibellenFundort.
	 */
	private String LayerName = "Name";
	private String QuerySvc = "query";
	private String ObjIdent = "objid";
	private String FuoIdent = "#OBJECTID";
	/**
	 * One shared flag instance; ReadCodesTable hands the same BoolBox to every entry of the
	 * species catalog, so changing it affects all of them at once.
	 */
	protected CCodeEntry.BoolBox ArtAlias = new CCodeEntry().new BoolBox(true);

	/**
	 * Sentinel stored in UserID after an error answer so the login lookup and its message happen
	 * only once; getMenu treats it like a missing ID.
	 */
	protected static final String Unknown = "##XY";
	/**
	 * Right names checked with ISecurity.CheckUserRight: the first grants the module, the second
	 * adds the menu entry for records not yet accepted.
	 */
	protected static final String DigiLibelle = "Start Libelle-Modul";
	protected static final String KontroLibelle = "Alle gesperrten Arten für Kontrolle";
	protected static final String TOOL_UPDATE = "049194a5-26e1-4a3e-9f42-4a98ab2f6f58";
	public static final int ModeView = 0;
	public static final int ModeEdit = 1;

	/**
	 * Each step depends on the ones before; an exception anywhere is only printed and leaves the
	 * later members, such as ModCipher, ToolUpdate, DomFactory and DynamicFilter, null. getFilter
	 * checks DynamicFilter for that reason.
	 */
	public CZalraTro(IModuleContainer mod) {
		Mod = mod;
		Sec = (ISecurity) mod;
		try {
			String PropsUrl = "";
			InputStream InStream = null;
			// The file name is appended to the code base without a separator, so the code base
			// string has to end with one.
			PropsUrl = Mod.getCodeBase() + "mod_libelle.properties";
			System.out.println("Libelle Modul Version " + Version + " geladen.");
			System.out.println("CZalraTro Properties Url=" + PropsUrl);
			// A missing file is only logged; the constructor still goes on to the EPSG set-up and
			// the cipher with default settings.
			if ((InStream = UrlStream(PropsUrl)) == null) System.err.println("CZalraTro: Resource File '" + PropsUrl + "' not found.");
			else {
				String Prop;
				ModProps = new Properties();
				// The finally closes the stream even when load fails on malformed input.
				try { ModProps.load(InStream); } finally { InStream.close(); }
				if ((Prop = ModProps.getProperty("LibelleServer")) == null) System.err.println("CZalraTro: Property 'LibelleServer' not found.");
				else {
					// Only http and https prefixes are accepted; otherwise LibelleServer stays
					// empty. Every request later appends parameters beginning with '&' directly to
					// this value, so it must already contain the query part of the URL.
					if ((!Prop.startsWith("http://")) && (!Prop.startsWith("https://"))) System.err.println("CZalraTro: invalid Protocol for Property 'LibelleServer'.");
					else LibelleServer = Prop;
				}
				// Comparison ignores case, so "aes" or "Des" are accepted as well.
				if ((Prop = ModProps.getProperty("CryptoMode")) != null) {
					if (Prop.compareToIgnoreCase("AES") == 0) CryptoMode = Cipher.Provider.AES;
					if (Prop.compareToIgnoreCase("DES") == 0) CryptoMode = Cipher.Provider.DES;
				}
				System.out.println("CZalraTro verwendet Crypto version = 1.8 (" + CryptoMode + ")");
				// A missing or empty SelectService, UpdateService or LibelleCodes is only logged,
				// leaving the field empty, so the matching requests are sent with an empty service
				// or connection name.
				if ((Prop = ModProps.getProperty("SelectService")) == null) System.err.println("CZalraTro: Property 'SelectService' not found.");
				else {
					if (Prop.length() > 0) SelectService = Prop;
					else System.err.println("CZalraTro: Empty String for Property 'SelectService'.");
				}
				if ((Prop = ModProps.getProperty("UpdateService")) == null) System.err.println("CZalraTro: Property 'UpdateService' not found.");
				else {
					if (Prop.length() > 0) UpdateService = Prop;
					else System.err.println("CZalraTro: Empty String for Property 'UpdateService'.");
				}
				if ((Prop = ModProps.getProperty("LibelleCodes")) == null) System.err.println("CZalraTro: Property 'LibelleCodes' not found.");
				else {
					if (Prop.length() > 0) CodesConnect = Prop;
					else System.err.println("CZalraTro: Empty String for Property 'LibelleCodes'.");
				}
				// Optional settings: an absent or empty value keeps the default from the field
				// declaration.
				if (((Prop = ModProps.getProperty("Notice")) != null) && (Prop.length() > 0)) Notice = Prop;
				if (((Prop = ModProps.getProperty("Manual")) != null) && (Prop.length() > 0)) HelpUrl = Prop;
				if (((Prop = ModProps.getProperty("ShowUrl")) != null) && (Prop.length() > 0)) ShowUrl = Prop;
				if (((Prop = ModProps.getProperty("Layer")) != null) && (Prop.length() > 0)) LayerName = Prop;
				if (((Prop = ModProps.getProperty("Query")) != null) && (Prop.length() > 0)) QuerySvc = Prop;
				if (((Prop = ModProps.getProperty("Ident")) != null) && (Prop.length() > 0)) FuoIdent = Prop;
			} // else
			// Read once and cached, outside the properties branch, so it also happens when no
			// properties file was found.
			InternEPSG = GetMod().GetInternEPSG();
			// The module works internally in EPSG 25832 in place of 4647; ParseFundpunkt therefore
			// expects server points in 25832 in that case.
			if (InternEPSG == 4647) { InternEPSG = 25832; Z32Ofs = 32000000; }
			System.out.println("ZalraTro intern EPSG = " + InternEPSG);
			// Schlüsselbytes, werden permutiert in Key übernommen
			int[] KeyBytes = new int[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
			byte[] Key = new byte[16];
			Key[0] = (byte)KeyBytes[10];
			Key[1] = (byte)KeyBytes[12];
			Key[2] = (byte)KeyBytes[11];
			Key[3] = (byte)KeyBytes[2];
			Key[4] = (byte)KeyBytes[1];
			Key[5] = (byte)KeyBytes[15];
			Key[6] = (byte)KeyBytes[0];
			Key[7] = (byte)KeyBytes[8];
			Key[8] = (byte)KeyBytes[14];
			Key[9] = (byte)KeyBytes[13];
			Key[10] = (byte)KeyBytes[3];
			Key[11] = (byte)KeyBytes[7];
			Key[12] = (byte)KeyBytes[9];
			Key[13] = (byte)KeyBytes[5];
			Key[14] = (byte)KeyBytes[6];
			Key[15] = (byte)KeyBytes[4];
			// Used only by CryptPwd to encrypt the password that goes into request URLs.
			ModCipher = new Cipher(CryptoMode, Key);
			// The mapping tool identified by TOOL_UPDATE, shown with a crosshair cursor;
			// ShowToolsDlg deactivates any CLibelleTool when the dialog is hidden.
			ToolUpdate = new CLibelleTool(this, TOOL_UPDATE, Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			// Used by MakeGmlDoc to create new documents; incoming XML is parsed by the
			// container's Xml2Dom instead.
			DomFactory = DocumentBuilderFactory.newInstance();
			DynamicFilter = new ComplexFilter();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	} // constructor

	public String GetQuerySvc() { return QuerySvc; }

	public String GetLayerName() { return LayerName; }

	public String GetIdentName() { return FuoIdent; }

	@Override
	public String getModuleID() { return "ZalraTro"; }

	@Override
	public void enableModule(boolean enable) {
	}

	@Override
	public void onInitialUpdate() {
		// Registers for map paint events so OnMapPaint can forward drawing to the edit dialog,
		// then starts the catalog reader; because it runs in the background, records parsed before
		// it finishes get null code entries.
		Mod.addMapPaintEventListener(CZalraTro.this);
		new CodesReaderThread().start();
	}

	@Override
	public JMenu getMenu() {
		// Builds the menu and the filter set once. It resolves the user ID from the server on the
		// calling thread, and on any Throwable it returns null instead of a partial menu.
		try {
			boolean ViewOnly = true;
			String ID, Right = "ReadOnly";
			if (Sec.CheckUserRight(DigiLibelle)) {
				HasModuleRight = true;
				// GetUserID is first called here after HasModuleRight is set, which is the first
				// point where it can reach the server. Editing needs both the module right and an
				// ID that is neither empty nor Unknown.
				if(((ID = GetUserID()).length() > 0) && (ID.compareTo(Unknown) != 0)) {
					Right = "Create";
					ViewOnly = false; // UserID nicht leer und ungleich Unknown
				}
			}
			// Menü aufbauen
			ModMenu = new JMenu("ASK-Libellenerfassung");
			AboutItem = new JMenuItem("Info über ASK-Libellenerfassung...", new ImageIcon(getClass().getResource("res_info.gif")));
			AboutItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ActionAbout();
				}
			});
			ManualItem = new JMenuItem("Bedienung...", new ImageIcon(getClass().getResource("res_help.gif")));
			ManualItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ShowUrl(HelpUrl);
				} // actionPerformed
			});
			// A check box item flips its own selection on click; ShowToolsDlg then sets it to
			// ShowTools, which may be false again if the splash dialog is declined.
			ShowItem = new JCheckBoxMenuItem("Kartierdialog anzeigen...", new ImageIcon(getClass().getResource("res_digi.gif")));
			ShowItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ShowTools = !ShowTools;
					ShowToolsDlg();
				} // actionPerformed
			});
			UserItem = new JCheckBoxMenuItem("Nur eigene Artnachweise anzeigen", new ImageIcon(getClass().getResource("res_fi_owner.gif")));
			UserItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					UserOnly = !UserOnly;
					// Selection is set explicitly so the check mark always equals the flag;
					// updateImage asks the container for a new map image, and the filters
					// registered below are given these same items.
					UserItem.setSelected(UserOnly);
					GetMod().updateImage();
				} // actionPerformed
			});
			CheckItem = new JCheckBoxMenuItem("Nur noch nicht abgenommene Artnachweise anzeigen", new ImageIcon(getClass().getResource("res_nichtab.gif")));
			CheckItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					NoCheck = !NoCheck;
					CheckItem.setSelected(NoCheck);
					GetMod().updateImage();
				} // actionPerformed
			});
			FilterItem = new JMenuItem("Auswertungen", new ImageIcon(getClass().getResource("res_filter.gif")));
			FilterItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ActionFilter();
				} // actionPerformed
			});
			QueryItem = new JMenuItem("Datenexport (nur eigene Daten)", new ImageIcon(getClass().getResource("res_export.gif")));
			QueryItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Null means the query failed and SelectLibOrte has already shown the error
					// message.
					ArrayList<ArtenFundort> UserID_Orte = SelectLibOrte(UserID);
					if (UserID_Orte == null) return;
					int ArtCount = 0;
					// Counts species records, not sites, since FuoToTsl writes one row per record.
					// Example: three sites with 2, 0 and 4 records give ArtCount 6, six data rows
					// under the header, and the message reports 3 sites; the empty site produces
					// no row.
					for (ArtenFundort UsrOrt : UserID_Orte) ArtCount += UsrOrt.ArtenList.size();
					String Text = MakeTslString(UserID_Orte);
					ClipboardPutText(Text);
					MessageBox("Eine Tabelle mit " + ArtCount + " Artnennungen in " + UserID_Orte.size() + " Fundorten wurde in die Zwischenablage kopiert.\r\n\r\nDaten können jetzt in Ihrem Programm (z.B. MS Excel) mit Strg+V oder „Einfügen“ übernommen werden.", "Datenexport", JOptionPane.INFORMATION_MESSAGE);
				} // actionPerformed
			});
			SendItem = new JMenuItem("Nachricht senden...", new ImageIcon(getClass().getResource("res_send.gif")));
			SendItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ActionSendMail();
				} // actionPerformed
			});
			ModMenu.add(AboutItem);
			ModMenu.add(ManualItem);
			ModMenu.addSeparator();
			ModMenu.add(ShowItem);
			ModMenu.addSeparator();
			ModMenu.add(UserItem);
			// The check item appears only with the control right, though the check filter below is
			// built with it either way.
			if (((ISecurity)(GetMod())).CheckUserRight(KontroLibelle)) ModMenu.add(CheckItem);
			ModMenu.add(FilterItem);
			ModMenu.addSeparator();
			ModMenu.add(QueryItem);
			ModMenu.add(SendItem);
			// The personal ID is placed into the SQL fragment as is; an unresolved ID yields
			// PERSONEN_ID_ART = ''.
			ISingleFilter Filter = new OwnerFilter("PERSONEN_ID_ART = '" + GetUserID() + "'", UserItem);
			DynamicFilter.AddSingleFilter("OwnerFilter", Filter);
			Filter = new CheckFilter("ABNAHME_LFU_ART = 0", CheckItem);
			DynamicFilter.AddSingleFilter("OwnerFilter", Filter);
			// Three more And-combined filters start with empty expressions under the keys
			// ArtFilter, FromFilter and ToFilter; ActionFilter hands this same ComplexFilter to
			// CDlgFilter.
			Filter = new SimpleFilter(ComplexFilter.Op_And, "");
			DynamicFilter.AddSingleFilter("ArtFilter", Filter);
			Filter = new SimpleFilter(ComplexFilter.Op_And, "");
			DynamicFilter.AddSingleFilter("FromFilter", Filter);
			Filter = new SimpleFilter(ComplexFilter.Op_And, "");
			DynamicFilter.AddSingleFilter("ToFilter", Filter);
			Mod.getUIScaler().ScaleMenu(ModMenu);
			// Without the module right or a valid ID the menu is built but hidden, and it is still
			// returned to the container.
			ModMenu.setVisible(!ViewOnly);
			System.out.println("CZalraTro GetMenu: " + Right + " User Rights for '" + Sec.getUsername() + "'.");
		} catch (Throwable ex) {
			// Null tells the container there is no menu for this module.
			ModMenu = null;
			ex.printStackTrace();
		}
		return ModMenu;
	} // getMenu

	@Override
	public Window onShowDetails(Object[] ModulInfo) {
		boolean NoAlphaID = true;
		Window Result = null;
		try {
			// Index 10 of the module info holds the site ID as a string; a value of another type
			// makes the cast throw, which is caught and leads to the not-found message.
			String FuoID = (String)(ModulInfo[10]); // ModulInfo.fuo_id
			ArtenFundort LibellenOrt = SelectLibellenFundort(FuoID);
			if (LibellenOrt != null) {
				CDlgViewLibelle DlgLibelle = new CDlgViewLibelle(this, "ASK-Libellenerfassung");
				DlgLibelle.SetArtenFundort(LibellenOrt);
				DlgLibelle.setLocation(DlgOfs, DlgOfs);
				DlgLibelle.setVisible(true);
				Result = DlgLibelle;
				// Cascade step: positions run 0, 20 up to 320; the next increment gives 340, which
				// exceeds 320 and wraps to 0.
				DlgOfs += 20;
				if (DlgOfs > 320) DlgOfs = 0;
				NoAlphaID = false;
			}
		} catch (Exception ex) { ex.printStackTrace(); }
		// Shown whenever no site was loaded, so after an error reported by SelectLibellenFundort
		// the user sees a second message.
		if (NoAlphaID) MessageBox("Der Sachdatensatz zu diesem Libellen Fundort ist nicht auffindbar.", JOptionPane.ERROR_MESSAGE);
		return Result;
	}

	@Override
	public void getInfoText(Object[] ModulInfo, Document TextDoc) throws Exception {
	}

	@Override
	public void selectRectangle(ModFeatureInfo FeatureInfo) {
		// ReadAlphaData returns an error text or null; only a text is shown.
		String Error = Mod.ReadAlphaData(FeatureInfo);
		if (Error != null) MessageBox(Error, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Liefert den aktuellen Abfragefilter für den Libellen-Layer
	 */
	@Override
	public String getFilter(int EventType, String GeoService, String Layers, CRect BBox) {
		// Returns the combined expression of all registered single filters, or an empty string
		// when the constructor failed before creating the filter.
		if (DynamicFilter != null) return DynamicFilter.GetFilter();
		return "";
	}

	/**
	 * Zugriff auf ModulContainer
	 */
	public IModuleContainer GetMod() { return Mod; }

	protected String GetShowUrl() {	return ShowUrl; }

	/**
	 * Pers_ID zur Anmeldung auf dem Libellen-Portal holen
	 */
	String GetUserID() {
		// The lookup runs at most until it gets an answer that sets UserID: an exception or an
		// answer with neither success nor error leaves it null, so the next call tries again.
		if((UserID == null) && (HasModuleRight)) {
			try {
				String Nachname = "", Vorname = "", UsrID = "";
				String Url = LibelleServer +
				             "&service=personenidZuAdAccount&usr=" + URLEncoder.encode(GetUsername(), "UTF-8") + "&pwd=" + CryptPwd(GetPassword());
				// Names are cleared before the request so a failed lookup does not leave names
				// from an earlier attempt.
				UserLastName = ""; UserFirstName = "";
				InputStream UrlStream = UrlStream(Url);
				org.w3c.dom.Document DomDoc = StreamToDom(UrlStream);
				Element Doc = DomDoc.getDocumentElement();
				// Antwort verarbeiten
				String Name = Doc.getNodeName();
				if(Name.compareTo("response") == 0) {
					NodeList Nodes = Doc.getElementsByTagName("success");
					if(Nodes.getLength() > 0) {
						// Lengths of the labels, used to skip each label when cutting out its
						// value.
						final int id = "PERSONEN_ID: ".length();
						final int nach = "NACHNAME: ".length();
						final int vor = "VORNAME: ".length();
						String Text = Nodes.item(0).getTextContent();
						// PERSONEN_ID
						int idx1, idx2;
						if((idx1 = Text.indexOf("PERSONEN_ID: ")) >= 0) {
							// The ID ends at the first comma of the whole text, so PERSONEN_ID
							// must come before any other comma. Example: "PERSONEN_ID: 42,
							// NACHNAME: X, VORNAME: Y" has the label at 0, value start 13 and
							// comma at 15, giving "42".
							if((idx2 = Text.indexOf(',')) > idx1 + id) {
								UsrID = Text.substring(idx1 + id, idx2).trim();
							}
						}
						// Names are read only when an ID was found; an empty ID leaves UserID null
						// for a later retry.
						if(UsrID.length() > 0) {
							UserID = UsrID;
							// NACHNAME
							if((idx1 = Text.indexOf("NACHNAME: ")) >= 0) {
								// The last name ends at the first comma after its label; in the
								// example above it yields "X".
								if((idx2 = Text.indexOf(',', idx1)) > idx1 + nach) {
									Nachname = Text.substring(idx1 + nach, idx2).trim();
								}
							}
							// VORNAME
							if((idx1 = Text.indexOf("VORNAME: ")) >= 0) {
								// The first name runs to the end of the text, so VORNAME has to be
								// the last field.
								Vorname = Text.substring(idx1 + vor).trim();
							}
							// A first name is kept only together with a last name.
							if(Nachname.length() > 0) {
								UserLastName = Nachname;
								if(Vorname.length() > 0) UserFirstName = Vorname;
							}
						}
					}
					else {
						Nodes = Doc.getElementsByTagName("error");
						if(Nodes.getLength() > 0) {
							UserID = Unknown; // nur 1 mal Abfrage und Fehlermeldung für falschen Namen/Pwd!!!
							String Text = "ZalraTro.GetUserID: " + Nodes.item(0).getTextContent();
							System.err.println("ZalraTro.GetUserID for " + GetUsername() + " failed." + "\r\n" + Text);
							MessageBox(Text, JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		// Callers get an empty string instead of null, so they can encode and compare it without
		// null checks.
		if (UserID == null) return "";
		return UserID;
	} // GetUserID

	/**
	 * Vorname des angemeldeten Users
	 */
	String GetUserFirstName() { return UserFirstName; }

	/**
	 * Nachname des angemeldeten Users
	 */
	String GetUserLastName() { return UserLastName; }

	/**
	 * verkapselt Zugriff auf Security.getUsername
	 */
	String GetUsername() { return Sec.getUsername(); }

	/**
	 * verkapselt Zugriff auf Security.getPassword
	 */
	String GetPassword() { return Sec.getPassword(); }

	/**
	 * Crypter für Passwort-Weitergabe
	 */
	String CryptPwd(String Pwd) {
		// The password is marshalled by the cipher, encrypted and written as hex digits, which
		// need no URL encoding; that is why callers append it directly to query strings.
		return Cipher.BytesToHex(ModCipher.Encrypt(ModCipher.ParMarshal(Pwd)));
	}

	/**
	 * Meldungsfenster, Art Information
	 */
	public int MessageBox(String Msg) { return MessageBox(Msg, JOptionPane.INFORMATION_MESSAGE, -1); }

	/**
	 * Meldungsfenster, Art MessageType
	 */
	public int MessageBox(String Msg, int MessageType) { return MessageBox(Msg, MessageType, -1); }

	/**
	 * Meldungsfenster, Art MessageType, Standardtitel
	 */
	public int MessageBox(String Msg, int MessageType, int OptionType) {
		return MessageBox(Msg, "Libelle Modul", MessageType, OptionType);
	}

	/**
	 * Meldungsfenster, Art MessageType, Titel Title
	 */
	public int MessageBox(String Msg, String Title, int MessageType) { return MessageBox(Msg, Title, MessageType, -1); }

	/**
	 * OK- Dialogfenster, Parent = Toplevel
	 */
	public int MessageBox(String Msg, String Title, int MessageType, int OptionType) {
		// The option type is not passed on and the result is always -1; the dialog is modal and
		// centred on the container's top-level frame when one exists.
		Component Parent = null;
		if (Mod != null) Parent = Mod.getToplevelFrame();
		JOptionPane.showMessageDialog(Parent, Msg, Title, MessageType);
		return -1;
	}

	/**
	 * Dictionary der Katalogeinträge
	 */
	public Hashtable GetCodeEntries() { return CodeEntries; }

	/**
	 * Daten aus URL als Stream extrahieren
	 */
	public InputStream UrlStream(String Url) {
		// Returns an open stream that the caller must close, or null on any failure. A missing
		// resource (FileNotFoundException, as URLConnection reports HTTP 404) is not traced, other
		// errors are, and every failure prints the URL.
		try {
			URL Resource = new URL(Url);
			URLConnection Connection = Resource.openConnection();
			Connection.setUseCaches(false);
			return Connection.getInputStream();
		} catch (MalformedURLException me) {
			me.printStackTrace();
		} catch (IOException ioe) {
			if (ioe instanceof FileNotFoundException) {
			} else ioe.printStackTrace();
		}
		System.err.println("URL Verbindungs-Fehler: " + Url);
		return null;
	}

	/**
	 * Verbindung zum Dienst öffnen und Daten per POST senden
	 */
	protected URLConnection OpenService(String Url, ByteArrayOutputStream ByteStream) throws Exception {
		// Sends the whole buffer as the request body with Content-Length set from its size, then
		// closes both the buffer and the connection's output stream; the caller reads the answer
		// from the returned connection.
		URL Resource = new URL(Url);
		URLConnection Connection = Resource.openConnection();
		Connection.setUseCaches(false);
		Connection.setDoOutput(true);
		// POST
		Connection.setRequestProperty("Content-Type", "application/zip");
		Connection.setRequestProperty("Content-Length", String.valueOf(ByteStream.size()));
		OutputStream ConStream = Connection.getOutputStream();
		ByteStream.writeTo(ConStream);
		ByteStream.flush();
		ByteStream.close();
		ConStream.close();
		return Connection;
	}

	/**
	 * Dokument im normalen Browser öffnen
	 */
	public void ShowUrl(String Url) {
		try {
			// Opens the URL with the desktop's default handler, which also serves mailto URIs from
			// ActionSendMail; failures are only printed.
			Desktop.getDesktop().browse(new URI(Url));
		} catch (Throwable ex) { ex.printStackTrace(); }
	}

	/**
	 * Benachrichtigung, dass ein anderes Werkzeug aktiviert wurde
	 */
	public void SetToolDeselected(String NewActiveToolID) {
		// The edit dialog must already exist, which it does once ShowToolsDlg has run.
		DlgEdit.SetToolDeselected(NewActiveToolID);
	}

	/**
	 * Auf Tastendruck reagieren
	 */
	public void OnToolKeyTyped(IExternTool Tool, KeyEvent e) {
	}

	/**
	 * map view has changed
	 */
	@Override
	public void OnMapPaint(MapPaintEvent evt) {
		// Map painting is forwarded only once the edit dialog has been created.
		if(DlgEdit != null) DlgEdit.OnPaint(evt.g, evt.t);
	}

	/**
	 * Kartierdialog schließen
	 */
	public void OnToolBoxClosing() {
		// Closing the dialog goes through the same hide path as unchecking the menu item, so tool,
		// focus and check mark are reset too.
		ShowTools = false;
		ShowToolsDlg();
	}

	/*
	 * Kartierdialog ein- oder ausblenden
	 */
	public void ShowToolsDlg() {
		// The edit dialog is created once and reused. The splash dialog comes first until
		// confirmed with status 1; any other close forces ShowTools false, so the dialog stays
		// hidden and the check mark is cleared.
		if (DlgEdit == null) DlgEdit = new CDlgEditLibelle(this, "ASK-Libellenerfassung");
		// Hinweis anzeigen (Splashscreen)?
		if (ShowSplash) {
			CDlgSplash DlgSplash = new CDlgSplash(this, "Libellen online", Notice);
			DlgSplash.setVisible(true);
			if (DlgSplash.DlgExt.CloseStatus == 1) ShowSplash = false;
			else ShowTools = false;
		}
		if (ShowItem != null) ShowItem.setSelected(ShowTools);
		DlgEdit.setVisible(ShowTools);
		// When hiding, an active mapping tool is switched off and focus returns to the map so key
		// input no longer reaches the hidden dialog.
		if (!ShowTools) { // Kartierwerkzeug deselektieren
			if (GetMod().getActiveTool() instanceof CLibelleTool) GetMod().setActiveTool(null);
			GetMod().getMapComponent().requestFocus();
			GetMod().repaintNow();
		}
	} // ShowToolsDlg

	/**
	 * Info über ASK-Libellenerfassung
	 */
	public void ActionAbout() {
		CDlgAbout DlgAbout = new CDlgAbout(this, "Info über ASK-Libellenerfassung");
		DlgAbout.setVisible(true);
	}

	/**
	 * Einstellen von Auswerteparametern
	 */
	public void ActionFilter() {
		// The filter dialog is created once and keeps its state; closing it any way other than
		// status 1 resets the filters, and the map is redrawn in both cases.
		if (DlgFilter == null) DlgFilter = new CDlgFilter(this, DynamicFilter, "Auswertungen");
		DlgFilter.setVisible(true);
		if (DlgFilter.DlgExt.CloseStatus != 1) DlgFilter.ResetFilters();
		GetMod().updateImage();
	} // ActionFilter

	/**
	 * Nachricht über den Portaldienst oder per mailto-Link versenden
	 */
	public void ActionSendMail() {
		// Collects the site position and the owner IDs of the site and the selected species record
		// from the edit panel, if a site is loaded there, so the mail dialog can offer them as
		// recipients.
		String StartUrl = ""; // Link auf den Fundort in der Kartenansicht
		String FuoUserID = "";
		String ArtUserID = "";
		CPoint Ort = null;
		LibelleArt LibelArt = null;
		if((DlgEdit != null) && (DlgEdit.LibellePanel != null) && ((Ort  = DlgEdit.LibellePanel.GetLibelleOrt()) != null)) {
			FuoUserID = DlgEdit.LibellePanel.GetFuoUserID();
			if((LibelArt = DlgEdit.LibellePanel.GetActiveLibelleArt()) != null) ArtUserID = LibelArt.UserID;
		}
		if((ShowUrl.length() > 0) && (Ort != null)) {
			DecimalFormat FD3 = Mod.getImgInfo().FormatD3;
			// The coordinates are formatted by the container and any decimal comma becomes a
			// point, so 12,5 is sent as 12.5; the EPSG in the link is fixed at 25832 and 3000 is
			// appended as written.
			StartUrl = ShowUrl + "&mappoint=" + (FD3.format(Ort.PosX)).replace(',', '.') + "," +
			                                     (FD3.format(Ort.PosY)).replace(',', '.') + ",3000,EPSG:25832,ASK-Libellenerfassung";
		}
		CDlgSendMail SendMail = new CDlgSendMail(this, "Nachricht senden", StartUrl, FuoUserID, ArtUserID);
		SendMail.setVisible(true);
		if (SendMail.DlgExt.CloseStatus == 1) {
			try {
				boolean SentOK = false;
				// Recipient and text are encoded once and reused for both the service request and
				// the mailto fallback.
				String Receiver = URLEncoder.encode(SendMail.AdrText.getText(), "UTF-8");
				String Text = URLEncoder.encode(SendMail.MailText.getText(), "UTF-8");
				// When the dialog result equals its FreeMail choice the service is skipped and the
				// mailto link is used directly.
				if (SendMail.Result.compareTo(SendMail.FreeMail) != 0) {
					// Versand über Dienst sendeEMail
					String Url = LibelleServer +
								 "&service=sendeEMail" + "&personenid=" + URLEncoder.encode(UserID, "UTF-8")
					             + "&usr=" + URLEncoder.encode(GetUsername(), "UTF-8") + "&pwd=" + CryptPwd(GetPassword());
					// Message parameters go into the POST body as form text, while the credentials
					// stay in the URL like in all other requests.
					String Post = "&sendto=" + URLEncoder.encode(SendMail.Result, "UTF-8") + "&addresses=" + Receiver +
					              "&text=" + Text + "&link=" + URLEncoder.encode(SendMail.StartUrl, "UTF-8");
					ByteArrayOutputStream OutPost = new ByteArrayOutputStream();
					OutPost.write(Post.getBytes("UTF-8"));
					URLConnection UrlCon = OpenService(Url, OutPost);
					InputStream UrlStream = UrlCon.getInputStream();
					org.w3c.dom.Document DomDoc = StreamToDom(UrlStream);
					Element Doc = DomDoc.getDocumentElement();
					// Antwort verarbeiten
					String Name = Doc.getNodeName();
					if(Name.compareTo("response") == 0) {
						NodeList Nodes = Doc.getElementsByTagName("success");
						if(Nodes.getLength() > 0) {
							SentOK = true;
							MessageBox("E-Mail wurde versendet.", "E-Mail Versand", JOptionPane.INFORMATION_MESSAGE);
						}
						else {
							Nodes = Doc.getElementsByTagName("error");
							if(Nodes.getLength() > 0) {
								Text = "Adressenfehler: " + Nodes.item(0).getTextContent();
								System.err.println("ZalraTro.ActionSendMail for " + GetUsername() + " failed." + "\r\n" + Text);
								MessageBox(Text, "E-Mail Adressabfrage", JOptionPane.ERROR_MESSAGE);
							}
						}
					} // response
				} // sendeEMail
				// The mailto fallback runs when the service was skipped, reported an error or sent
				// neither success nor error.
				if (!SentOK) {
					// im mailto-Link steht ein Leerzeichen als %20, nicht als + (URLEncoder schreibt ein + als %2B)
					String Name = URLEncoder.encode(SendMail.AdrText.getText(), "UTF-8").replace("+", "%20");
					// The link and a blank line are put in front of the text only when a map link
					// was built.
					Text = (StartUrl.length() > 0 ? URLEncoder.encode(SendMail.StartUrl + "\r\n\r\n", "UTF-8") + Text : Text).replace("+", "%20");
					ShowUrl("mailto:" + Name + "?subject=Libellen%20Modul&body=" + Text);
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
				MessageBox("SendMail " + ex.getClass().getName() + ": " + ex.getMessage(), JOptionPane.ERROR_MESSAGE);
			}
		}
	} // ActionSendMail

	/**
	 * Sicherstellen, dass der Libellen Layer sichtbar ist, wenn ein Werkzeug aktiviert wird
	 */
	public void OnGetEditFocus() {
		// The layer named by the Query and Layer settings is switched on only when it is hidden,
		// so an already visible layer is left alone.
		if (!GetMod().isLayerVisible(GetQuerySvc() ,GetLayerName())) GetMod().setLayerVisible(GetQuerySvc(), GetLayerName(), true);
	}

	/**
	 * Katalogeintrag aus dem Codeplan anhand des Codes finden
	 */
	public CCodeEntry FindCodeEntry(String Table, String Code) {
		// A null or empty code returns null, as does a missing catalog. Codes are matched by their
		// string form, so "12" matches an entry whose Code object prints as 12; the first match in
		// the table's order wins.
		if (Code == null) return null;
		if (Code.length() > 0) {
			// ohne gelesenen oder mit leerem Codeplan bleibt der Eintrag leer
			Hashtable Tables = GetCodeEntries();
			CCodeEntry[] CodeEntries = (Tables == null) ? null : (CCodeEntry[]) Tables.get(Table);
			if (CodeEntries != null) for (CCodeEntry Item : CodeEntries) {
				if (Code.compareTo(Item.Code.toString()) == 0) return Item;
			}
		}
		return null;
	} // FindCodeEntry

	/**
	 * Wandlung von String "dd.MM.yyyy" nach XMLGregorianCalendar
	 */
	protected XMLGregorianCalendar StringToXmlDateTime(String Date) {
		XMLGregorianCalendar TimeStamp = null;
		// Strings shorter than 10 characters give null; positions 0-1 are the day, 3-4 the month
		// and 6-9 the year, and a parse error is printed and also gives null.
		if((Date != null) && (Date.length() >= 10)) {
			try {
				int year, month, date;
				year = Integer.parseInt(Date.substring(6, 10));
				// GregorianCalendar counts months from 0, so the text month is reduced by one.
				month = Integer.parseInt(Date.substring(3, 5)) - 1;	// January is 0
				date = Integer.parseInt(Date.substring(0, 2));
				final GregorianCalendar calendar = new GregorianCalendar();
				// The time is set to midnight in the default time zone of a new calendar, and the
				// XML value takes that zone's offset.
				calendar.set(year, month, date, 0, 0, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				TimeStamp = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
			} catch (Throwable ex) { ex.printStackTrace(); }
		}
		return TimeStamp;
	} // StringToXmlDateTime

	/**
	 * Format: dd.MM.yyyy hh:mm:ss
	 */
	protected String XmlDateTimeToString(XMLGregorianCalendar TimeStamp) {
		// Null gives an empty string; otherwise each field is zero-padded, e.g. day 5 becomes "05"
		// and year 987 becomes "0987", with the hour taken in 24-hour form.
		if (TimeStamp == null) return "";
		String Text = "";
		int Val = TimeStamp.getDay();
		if (Val < 10) Text += "0";
		Text += String.valueOf(Val) + ".";
		Val = TimeStamp.getMonth();
		if (Val < 10) Text += "0";
		Text += String.valueOf(Val) + ".";
		Val = TimeStamp.getYear();
		if (Val < 10) Text += "000"; else if (Val < 100) Text += "00"; else if (Val < 1000) Text += "0";
		Text += String.valueOf(Val) + " ";
		Val = TimeStamp.getHour();
		if (Val < 10) Text += "0";
		Text += String.valueOf(Val) + ":";
		Val = TimeStamp.getMinute();
		if (Val < 10) Text += "0";
		Text += String.valueOf(Val) + ":";
		Val = TimeStamp.getSecond();
		if (Val < 10) Text += "0";
		Text += String.valueOf(Val);
		return Text;
	} // XmlDateTimeToString

	/**
	 * Wandlung eines XML-Datumsstrings nach XMLGregorianCalendar, null bei Fehler
	 */
	protected XMLGregorianCalendar Gregorian2TimeStamp(String DateTime) {
		XMLGregorianCalendar TimeStamp = null;
		// Null, empty or unparsable text gives null; parse errors are swallowed without any
		// message.
		if((DateTime != null) && (DateTime.length() > 0)) {
			try {
				TimeStamp = DatatypeFactory.newInstance().newXMLGregorianCalendar(DateTime);
			} catch (Throwable e) {
			}
		}
		return TimeStamp;
	}

	/**
	 * Punktgeometrie holen
	 */
	public CPoint ParseFundpunkt(Node FundPunkt) throws Exception {
		// Only the first child whose name ends in ":Point", whatever its namespace prefix, is used
		// for coordinates. A missing Point, or a Point without a pos child, ends in the exception
		// at the end.
		NodeList List = FundPunkt.getChildNodes();
		int cnt = List.getLength();
		for (int lix = 0; lix < cnt; ++lix) {
			Node Child = List.item(lix);
			if (Child.getNodeName().endsWith(":Point")) {
				// srsName='urn:ogc:def:crs:EPSG::25832'
				String SRS = Child.getAttributes().getNamedItem("srsName").getNodeValue();
				// The EPSG number is the text after the last colon, so
				// "urn:ogc:def:crs:EPSG::25832" gives 25832; any mismatch with InternEPSG rejects
				// the point.
				int EPSG = Integer.parseInt(SRS.substring(SRS.lastIndexOf(':') + 1));
				if (EPSG != InternEPSG) throw new Exception("ParseFundpunkt: die EPSG (" + EPSG + ") passt nicht zur internen EPSG (" + InternEPSG + ").");
				// Punktgeometrie holen
				NodeList Nodes = Child.getChildNodes();
				int len = Nodes.getLength();
				for (int idx = 0; idx < len; ++idx) {
					Node PosXY = Nodes.item(idx);
					if (PosXY.getNodeName().endsWith(":pos")) {
						String Pos = PosXY.getTextContent();
						// Position text is "X Y" split at the first space, e.g. "612345.6
						// 5412345.7"; the same form is written by MakeGmlDoc.
						int pix = Pos.indexOf(' ');
						double PosX = Double.parseDouble(Pos.substring(0, pix));
						double PosY = Double.parseDouble(Pos.substring(pix + 1));
						return new CPoint(PosX, PosY);
					}
				}
			} // Point
		} // for lix
		throw new Exception("ParseFundpunkt: konnte keinen gültigen Punkt erkennen.");
	}

	/**
	 * Artnachweis aus dem XML-Knoten <artnachweis> lesen
	 */
	public LibelleArt ParseArt(Node Art) throws Exception {
		// Each child is matched by exact element name and a later duplicate overwrites an earlier
		// one. Number fields throw on non-numeric text and abort the whole parse; some text fields
		// stay null when empty, others keep the empty string.
		int FuoID = 0, ObjID = 0;
		boolean LfuOK = false;
		Integer Anzahl = null, Male = null, Female = null;
		String nw_id_ask = null, app_guid = null;
		NodeList Nodes = Art.getChildNodes();
		String DateEdit = null, DateCreate = null, Kommentar = null, DateBeob = null, Vorname = null, Name = null, UsrID = null, Verhalten = null, Status = null, Methodik = null, Stadium = null, ArtenCode = null, AskNr = null;
		int len = Nodes.getLength();
		for (int idx = 0; idx < len; ++idx) {
			String Text;
			Node Item = Nodes.item(idx);
			String NodeName = Item.getNodeName();
			if (NodeName.compareTo("fuo_id") == 0) FuoID = Integer.parseInt(Item.getTextContent());
			if (NodeName.compareTo("objectid") == 0) ObjID = Integer.parseInt(Item.getTextContent());
			// Accepted only when the text is exactly "true", as MakeGmlDoc writes it for a set
			// flag.
			if (NodeName.compareTo("abnahme_lfu") == 0) if (Boolean.TRUE.toString().compareTo(Item.getTextContent()) == 0) LfuOK = true;
			if ((NodeName.compareTo("app_guid") == 0) && ((Text = Item.getTextContent()).length() > 0)) app_guid = Text;
			if ((NodeName.compareTo("nw_id_ask") == 0) && ((Text = Item.getTextContent()).length() > 0)) nw_id_ask = Text;
			if ((NodeName.compareTo("tk25objnr") == 0) && ((Text = Item.getTextContent()).length() > 0)) AskNr = Text;
			if (NodeName.compareTo("artencode") == 0) ArtenCode = Item.getTextContent();
			if (NodeName.compareTo("stadium") == 0) Stadium = Item.getTextContent();
			if (NodeName.compareTo("methodik") == 0) Methodik = Item.getTextContent();
			if (NodeName.compareTo("status") == 0) Status = Item.getTextContent();
			if (NodeName.compareTo("verhalten") == 0) Verhalten = Item.getTextContent();
			if ((NodeName.compareTo("anzahl") == 0) && ((Text = Item.getTextContent()).length() > 0)) Anzahl = new Integer(Text);
			if ((NodeName.compareTo("male") == 0) && ((Text = Item.getTextContent()).length() > 0)) Male = new Integer(Text);
			if ((NodeName.compareTo("female") == 0) && ((Text = Item.getTextContent()).length() > 0)) Female = new Integer(Text);
			if ((NodeName.compareTo("personen_id") == 0) && ((Text = Item.getTextContent()).length() > 0)) UsrID = Text;
			if ((NodeName.compareTo("name") == 0) && ((Text = Item.getTextContent()).length() > 0)) Name = Text;
			if ((NodeName.compareTo("vorname") == 0) && ((Text = Item.getTextContent()).length() > 0)) Vorname = Text;
			if (NodeName.compareTo("datum_beobachtung") == 0) DateBeob = Item.getTextContent();
			if (NodeName.compareTo("kommentar") == 0) Kommentar = Item.getTextContent();
			if (NodeName.compareTo("datum_erfassung") == 0) DateCreate = Item.getTextContent();
			if (NodeName.compareTo("datum_aenderung") == 0) DateEdit = Item.getTextContent();
		}
		// The keys must match those that CodesReaderThread stores; the methodik value is looked up
		// in the "nachweis" table.
		CCodeEntry ArtCode = FindCodeEntry("art", ArtenCode);
		CCodeEntry StadiumCode = FindCodeEntry("stadium", Stadium);
		CCodeEntry MethodikCode = FindCodeEntry("nachweis", Methodik);
		CCodeEntry StatusCode = FindCodeEntry("status", Status);
		CCodeEntry VerhaltenCode = FindCodeEntry("verhalten", Verhalten);
		// An unknown species code is only logged, so the record is still created with a null
		// species entry.
		if (ArtCode == null) System.err.println("ArtenCode '" + ArtenCode + "' im Codeplan nicht gefunden!");
		// The observation date becomes "dd.MM.yyyy hh:mm:ss", or an empty string when missing or
		// unparsable; creation and edit dates stay in their XML form.
		DateBeob = XmlDateTimeToString(Gregorian2TimeStamp(DateBeob));
		return new LibelleArt(FuoID, ObjID, LfuOK, AskNr, ArtCode, DateBeob, Anzahl, Male, Female, StadiumCode, MethodikCode, StatusCode, VerhaltenCode, Kommentar, UsrID, Vorname, Name, DateEdit, DateCreate, nw_id_ask, app_guid);
	} // ParseArt

	/**
	 * Fundorte mit ihren Artnachweisen aus dem Element <libellenangaben> lesen
	 */
	public ArrayList<ArtenFundort> ParseArtenOrte(Element LibellenAngaben) throws Exception {
		// Builds one ArtenFundort per <fundort> child, with its species records parsed by
		// ParseArt. A site without a shape throws and discards the whole list, and every loaded
		// site starts with an empty supplement text.
		ArrayList ArtenOrte = new ArrayList<ArtenFundort>();
		int FuoID;
		CCodeEntry LRCode;
		NodeList List = LibellenAngaben.getChildNodes();
		int cnt = List.getLength();
		for (int lix = 0; lix < cnt; ++lix) {
			Node Child = List.item(lix);
			String NodeName = Child.getNodeName();
			if (NodeName.compareTo("fundort") == 0) {
				FuoID = 0;
				CPoint Shape = null;
				String app_guid = null, fuo_id_ask = null, hoehe = null;
				ArrayList ArtenList = new ArrayList<LibelleArt>();
				String LRType = null, Kommentar = null, Ort = null, Vorname = null, Name = null, UsrID = null, ObjNr = null, DateEdit = null, DateCreate = null;
				NodeList Nodes = Child.getChildNodes();
				int len = Nodes.getLength();
				for (int idx = 0; idx < len; ++idx) {
					String Text;
					Node Item = Nodes.item(idx);
					NodeName = Item.getNodeName();
					if (NodeName.compareTo("objectid") == 0) FuoID = Integer.parseInt(Item.getTextContent());
					if ((NodeName.compareTo("app_guid") == 0) && ((Text = Item.getTextContent()).length() > 0)) app_guid = Text;
					if ((NodeName.compareTo("fuo_id_ask") == 0) && ((Text = Item.getTextContent()).length() > 0)) fuo_id_ask = Text;
					if ((NodeName.compareTo("hoehe") == 0) && ((Text = Item.getTextContent()).length() > 0)) hoehe = Text;
					if (NodeName.compareTo("datum_erfassung") == 0) DateCreate = Item.getTextContent();
					if (NodeName.compareTo("datum_aenderung") == 0) DateEdit = Item.getTextContent();
					if ((NodeName.compareTo("personen_id") == 0) && ((Text = Item.getTextContent()).length() > 0)) UsrID = Text;
					if ((NodeName.compareTo("name") == 0) && ((Text = Item.getTextContent()).length() > 0)) Name = Text;
					if ((NodeName.compareTo("vorname") == 0) && ((Text = Item.getTextContent()).length() > 0)) Vorname = Text;
					// A <fundort> element nested inside a site carries the location text; the
					// outer one is told apart by depth only.
					if (NodeName.compareTo("fundort") == 0) Ort = Item.getTextContent();
					if (NodeName.compareTo("kommentar") == 0) Kommentar = Item.getTextContent();
					if (NodeName.compareTo("lebensraumtyp") == 0) LRType = Item.getTextContent();
					if ((NodeName.compareTo("tk25objnr") == 0) && ((Text = Item.getTextContent()).length() > 0)) ObjNr = Text;
					if (NodeName.compareTo("shape") == 0) Shape = ParseFundpunkt(Item);
					if (NodeName.compareTo("artnachweis") == 0) ArtenList.add(ParseArt(Item));
				}
				if (Shape == null) throw new Exception("ParseArtenOrte: Kein Fundpunkt vorhanden.");
				LRCode = FindCodeEntry("lrt", LRType);
				ArtenFundort ArtenOrt = new ArtenFundort();
				ArtenOrt.Fundort = new Fundort(FuoID, Shape, ObjNr, LRCode, Kommentar, Ort, UsrID, Vorname, Name, DateEdit, DateCreate, "", fuo_id_ask, app_guid, hoehe);
				ArtenOrt.ArtenList = ArtenList;
				ArtenOrte.add(ArtenOrt);
			} // fundort
		} // for lix
		return ArtenOrte;
	}

	/**
	 * Einzelnen Fundort anhand der Objekt-ID abfragen
	 */
	public ArtenFundort SelectLibellenFundort(String Ident) {
		// A non-numeric ID throws inside the try and is reported. A result with zero or several
		// sites is reported and gives null; an unknown root element gives null with no message.
		ArtenFundort Fundort = null; // nur gefüllt, wenn genau 1 Fundort gefunden wurde
		try {
			int FuoID = Integer.parseInt(Ident);
			String Url = LibelleServer +
			             "&service=" + SelectService + "&action=fundort&" + ObjIdent + "=" + FuoID + "&personenid=" + URLEncoder.encode(GetUserID(), "UTF-8")
			             + "&usr=" + URLEncoder.encode(GetUsername(), "UTF-8") + "&pwd=" + CryptPwd(GetPassword());
			InputStream UrlStream = UrlStream(Url);
			org.w3c.dom.Document DomDoc = StreamToDom(UrlStream);
			Element LibellenAngaben = DomDoc.getDocumentElement();
			String NodeName = LibellenAngaben.getNodeName();
			if(NodeName.compareTo("libellenangaben") == 0) {
				ArrayList<ArtenFundort> Fundorte = ParseArtenOrte(LibellenAngaben);
				if (Fundorte.size() == 1) Fundort = Fundorte.get(0);
				else {
					String Text = "SelectLibellenFundort: Die Anzahl der Fundort Elemente (" + Fundorte.size() + ") ist nicht eindeutig.";
					MessageBox(Text, JOptionPane.ERROR_MESSAGE);
				}
			} else if(NodeName.compareTo("response") == 0) {
				NodeList Nodes = LibellenAngaben.getElementsByTagName("error");
				if(Nodes.getLength() > 0) {
					String Text = "SelectLibellenFundort: " + Nodes.item(0).getTextContent();
					MessageBox(Text, JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			String Text = "SelectLibellenFundort " + ex.getClass().getName() + ": " + ex.getMessage();
			MessageBox(Text, JOptionPane.ERROR_MESSAGE);
		}
		return Fundort;
	} // SelectLibellenFundort

	/**
	 * Fundorte innerhalb eines Rechtecks abfragen
	 */
	public ArrayList<ArtenFundort> SelectLibellenFundorte(double XMin, double YMin, double XMax, double YMax) {
		// Coordinates are written with String.valueOf, which always uses a point as decimal
		// separator. An answer without sites gives an empty list, while errors give null.
		ArrayList<ArtenFundort> Fundorte = null;
		try {
			String Url = LibelleServer + "&service=" + SelectService + "&action=rechteck" + "&xMin=" + String.valueOf(XMin) + "&yMin=" + String.valueOf(YMin) +
			             "&xMax=" + String.valueOf(XMax) + "&yMax=" + String.valueOf(YMax) + "&personenid=" + URLEncoder.encode(GetUserID(), "UTF-8") +
			             "&usr=" + URLEncoder.encode(GetUsername(), "UTF-8") + "&pwd=" + CryptPwd(GetPassword());
			InputStream UrlStream = UrlStream(Url);
			org.w3c.dom.Document DomDoc = StreamToDom(UrlStream);
			Element LibellenAngaben = DomDoc.getDocumentElement();
			String NodeName = LibellenAngaben.getNodeName();
			if(NodeName.compareTo("libellenangaben") == 0) { Fundorte = ParseArtenOrte(LibellenAngaben); }
			else if(NodeName.compareTo("response") == 0) {
				NodeList Nodes = LibellenAngaben.getElementsByTagName("error");
				if(Nodes.getLength() > 0) {
					String Text = "SelectLibellenFundorte: " + Nodes.item(0).getTextContent();
					MessageBox(Text, JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			String Text = "SelectLibellenFundorte " + ex.getClass().getName() + ": " + ex.getMessage();
			MessageBox(Text, JOptionPane.ERROR_MESSAGE);
		}
		return Fundorte;
	} // SelectLibellenFundorte

	/**
	 * Fundorte des angemeldeten Bearbeiters abfragen
	 */
	public ArrayList<ArtenFundort> SelectLibOrte(String UserID) {
		// The same encoded personal ID serves as the search criterion and as the personenid
		// parameter.
		ArrayList<ArtenFundort> Fundorte = null;
		try {
			String UID = URLEncoder.encode(GetUserID(), "UTF-8");
			String Query = "&action=fundorteNachBearbeiter&kriterium=" + UID;
			String Url = LibelleServer +
			             "&service=" + SelectService + Query + "&personenid=" + UID + "&usr=" + URLEncoder.encode(GetUsername(), "UTF-8")
			             + "&pwd=" + CryptPwd(GetPassword());
			InputStream UrlStream = UrlStream(Url);
			org.w3c.dom.Document DomDoc = StreamToDom(UrlStream);
			Element LibellenAngaben = DomDoc.getDocumentElement();
			String NodeName = LibellenAngaben.getNodeName();
			if(NodeName.compareTo("libellenangaben") == 0) { Fundorte = ParseArtenOrte(LibellenAngaben); }
			else if(NodeName.compareTo("response") == 0) {
				NodeList Nodes = LibellenAngaben.getElementsByTagName("error");
				if(Nodes.getLength() > 0) {
					String Text = "SelectLibOrte: " + Nodes.item(0).getTextContent();
					MessageBox(Text, JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			String Text = "SelectLibOrte " + ex.getClass().getName() + ": " + ex.getMessage();
			MessageBox(Text, JOptionPane.ERROR_MESSAGE);
		}
		return Fundorte;
	} // SelectLibOrte

	/**
	 * Null or empty values produce an element with xsi:nil="true" and no text; anything else is
	 * written through toString, so Integer 0 becomes "0" and Boolean false becomes "false".
	 */
	private void AppendValue(org.w3c.dom.Document GmlDoc, Element Parent, String Name, Object Value) {
		Element Item = GmlDoc.createElement(Name);
		String Text = Value == null ? "" : Value.toString();
		if (Text.length() > 0) Item.setTextContent(Text);
		else Item.setAttribute("xsi:nil", "true");
		Parent.appendChild(Item);
	}

	/**
	 * GML-Dokument für einen Fundort mit seinen Artnachweisen erzeugen
	 */
	public org.w3c.dom.Document MakeGmlDoc(ArtenFundort LibelleOrt) throws Exception {
		// The document builder is not told about namespaces, so prefixed names such as gml:Point
		// and the xmlns declarations are written as plain names and attributes.
		String srsName = null;
		org.w3c.dom.Document GmlDoc = DomFactory.newDocumentBuilder().newDocument();
		Element DocRoot = GmlDoc.createElement("libellenangaben");
		DocRoot.setAttribute("xsi:schemaLocation", "http://www.opengis.net/gml/3.2 http://schemas.opengis.net/gml/3.2.1/gml.xsd");
		DocRoot.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		DocRoot.setAttribute("xmlns:gml", "http://www.opengis.net/gml/3.2");
		GmlDoc.appendChild(DocRoot);
		Element FundortElement = GmlDoc.createElement("fundort");
		Fundort Fuo = (Fundort)LibelleOrt.Fundort;
		AppendValue(GmlDoc, FundortElement, "objectid", Fuo.FuoID);
		AppendValue(GmlDoc, FundortElement, "datum_erfassung", Fuo.DateCreate);
		AppendValue(GmlDoc, FundortElement, "datum_aenderung", Fuo.DateEdit);
		AppendValue(GmlDoc, FundortElement, "name", Fuo.Name);
		AppendValue(GmlDoc, FundortElement, "vorname", Fuo.Vorname);
		AppendValue(GmlDoc, FundortElement, "personen_id", Fuo.UserID);
		AppendValue(GmlDoc, FundortElement, "fundort", Fuo.Ort);
		AppendValue(GmlDoc, FundortElement, "kommentar", Fuo.Kommentar);
		// The supplement is cleared on the passed object itself when the site belongs to the
		// current user; UserID cannot be null here because both constructors store at least an
		// empty string.
		if (Fuo.UserID.compareTo(GetUserID()) == 0) Fuo.Anhang = ""; // eigener Fundort: keine Ergänzung
		AppendValue(GmlDoc, FundortElement, "kommentar_ergaenzung", Fuo.Anhang);
		AppendValue(GmlDoc, FundortElement, "lebensraumtyp", Fuo.LRType == null ? null : Fuo.LRType.Code);
		AppendValue(GmlDoc, FundortElement, "tk25objnr", Fuo.AskNr);
		AppendValue(GmlDoc, FundortElement, "fuo_id_ask", Fuo.fuo_id_ask);
		AppendValue(GmlDoc, FundortElement, "app_guid", Fuo.app_guid);
		AppendValue(GmlDoc, FundortElement, "hoehe", Fuo.hoehe);
		// Shape-Geometrie
	    Element Shape = GmlDoc.createElement("shape");
	    double PosX = Fuo.Shape.PosX;
	    double PosY = Fuo.Shape.PosY;
	    // Only the three listed systems can be written; for any other InternEPSG the exception
	    // aborts saving.
	    switch (InternEPSG) {
			case 4647: srsName = "urn:ogc:def:crs:EPSG::4647"; break;
			case 25832: srsName = "urn:ogc:def:crs:EPSG::25832"; break;
			case 31468: srsName = "urn:ogc:def:crs:EPSG::31468"; break;
			default: throw new Exception("CZalraTro ungültiges Internes SRS " + InternEPSG);
	    }
		Element Point = GmlDoc.createElement("gml:Point");
	    Point.setAttribute("srsName", srsName);
	    Point.setAttribute("gml:id", "ort");
		// The position is written as "X Y" with a space, the form ParseFundpunkt reads back.
		AppendValue(GmlDoc, Point, "gml:pos", String.valueOf(PosX) + " " + String.valueOf(PosY));
	    Shape.appendChild(Point);
	    FundortElement.appendChild(Shape);
	    // Artdaten
		for(LibelleArt LibArt : (ArrayList<LibelleArt>) LibelleOrt.ArtenList) {
			Element Artnachweis = GmlDoc.createElement("artnachweis");
			AppendValue(GmlDoc, Artnachweis, "objectid", LibArt.ObjID);
			AppendValue(GmlDoc, Artnachweis, "fuo_id", LibArt.FuoID);
			AppendValue(GmlDoc, Artnachweis, "artencode", LibArt.Artname == null ? null : LibArt.Artname.Code);
			AppendValue(GmlDoc, Artnachweis, "stadium", LibArt.Stadium == null ? null : LibArt.Stadium.Code);
			AppendValue(GmlDoc, Artnachweis, "methodik", LibArt.Methodik == null ? null : LibArt.Methodik.Code);
			AppendValue(GmlDoc, Artnachweis, "status", LibArt.Status == null ? null : LibArt.Status.Code);
			AppendValue(GmlDoc, Artnachweis, "verhalten", LibArt.Verhalten == null ? null : LibArt.Verhalten.Code);
			AppendValue(GmlDoc, Artnachweis, "anzahl", LibArt.Anzahl);
			AppendValue(GmlDoc, Artnachweis, "male", LibArt.Male);
			AppendValue(GmlDoc, Artnachweis, "female", LibArt.Female);
			AppendValue(GmlDoc, Artnachweis, "name", LibArt.Name); // Creator
			AppendValue(GmlDoc, Artnachweis, "vorname", LibArt.Vorname); // Creator
			AppendValue(GmlDoc, Artnachweis, "personen_id", LibArt.UserID); // Creator
			AppendValue(GmlDoc, Artnachweis, "datum_beobachtung", LibArt.DateBeob);
			AppendValue(GmlDoc, Artnachweis, "kommentar", LibArt.Kommentar);
			AppendValue(GmlDoc, Artnachweis, "datum_erfassung", LibArt.DateCreate);
			AppendValue(GmlDoc, Artnachweis, "datum_aenderung", LibArt.DateEdit);
			AppendValue(GmlDoc, Artnachweis, "editiert", LibArt.Editiert);
			AppendValue(GmlDoc, Artnachweis, "tk25objnr", LibArt.AskNr);
			AppendValue(GmlDoc, Artnachweis, "nw_id_ask", LibArt.nw_id_ask);
			AppendValue(GmlDoc, Artnachweis, "app_guid", LibArt.app_guid);
			// The boolean is boxed and written as "true" or "false", which ParseArt reads back.
			AppendValue(GmlDoc, Artnachweis, "abnahme_lfu", LibArt.LfuOK);
			FundortElement.appendChild(Artnachweis);
		}
		DocRoot.appendChild(FundortElement);
		return GmlDoc;
	} // MakeGmlDoc

	// ==============================================================================
	// ==========================  Umwandlungen für Excel
	// ==============================================================================
	protected String CleanLine(String Text) {
		// Tabs and line breaks would split a cell or a row of the tab-separated table; e.g.
		// "a\tb\r\nc" becomes "a b c".
		String Clean = Text.replace('\t', ' ');
		Clean = Clean.replace("\r\n", " ");
		return Clean.replace('\n', ' ');
	}
	/**
	 * 26 column names, separated by tabs and ended by CRLF; the order must match the cells written
	 * by FuoToTsl.
	 */
	protected String TslHeader() {
		StringBuilder Header = new StringBuilder();
		Header.append("FuoID"); Header.append('\t');
		Header.append("Shape"); Header.append('\t');
		Header.append("UserID-FUO"); Header.append('\t');
		Header.append("Vorname-FUO"); Header.append('\t');
		Header.append("Nachname-FUO"); Header.append('\t');
		Header.append("Erstellt-FUO"); Header.append('\t');
		Header.append("Bearbeitet-FUO"); Header.append('\t');
		Header.append("AskNr-FUO"); Header.append('\t');
		Header.append("Lebensraumtyp"); Header.append('\t');
		Header.append("Ort-FUO"); Header.append('\t');
		Header.append("Kommentar-FUO"); Header.append('\t');
		Header.append("UserID-ART"); Header.append('\t');
		Header.append("Vorname-ART"); Header.append('\t');
		Header.append("Nachname-ART"); Header.append('\t');
		Header.append("Erstellt-ART"); Header.append('\t');
		Header.append("Bearbeitet-ART"); Header.append('\t');
		Header.append("Beobachtet-ART"); Header.append('\t');
		Header.append("Artname"); Header.append('\t');
		Header.append("Anzahl"); Header.append('\t');
		Header.append("Männlich"); Header.append('\t');
		Header.append("Weiblich"); Header.append('\t');
		Header.append("Stadium"); Header.append('\t');
		Header.append("Methodik"); Header.append('\t');
		Header.append("Verhalten"); Header.append('\t');
		Header.append("Status"); Header.append('\t');
		Header.append("Kommentar-ART"); Header.append('\r'); Header.append('\n');
		return Header.toString();
	}
	// "dd.MM.yyyy" aus "dd.MM.yyyy hh:mm:ss", leer bei leerem Datum
	protected String DatePart(String DateTime) {
		// Keeps the "dd.MM.yyyy" part of a converted date; an empty string stays empty.
		return (DateTime.length() < 10) ? "" : DateTime.substring(0, 10);
	}
	/**
	 * Writes one row per species record and repeats the site columns in each; a site without
	 * records adds nothing. An exception stops the loop but keeps all rows already completed.
	 */
	protected StringBuilder FuoToTsl(ArtenFundort LibelleOrt) {
		StringBuilder Builder = new StringBuilder();
		Fundort Fuo = (Fundort)LibelleOrt.Fundort;
		try {
			DecimalFormat FD3 = Mod.getImgInfo().FormatD3;
			for(LibelleArt LibArt : (ArrayList<LibelleArt>) LibelleOrt.ArtenList) {
				StringBuilder Line = new StringBuilder();
				Line.append(Fuo.FuoID); Line.append('\t');
				Line.append(FD3.format(Fuo.Shape.PosX) + " " + FD3.format(Fuo.Shape.PosY)); Line.append('\t');
				Line.append(Fuo.UserID); Line.append('\t');
				Line.append(Fuo.Vorname); Line.append('\t');
				Line.append(Fuo.Name); Line.append('\t');
				// Creation and edit dates arrive as XML text, so they are converted first and then
				// cut to the date part.
				Line.append(DatePart(XmlDateTimeToString(Gregorian2TimeStamp(Fuo.DateCreate)))); Line.append('\t');
				Line.append(DatePart(XmlDateTimeToString(Gregorian2TimeStamp(Fuo.DateEdit)))); Line.append('\t');
				Line.append(Fuo.AskNr); Line.append('\t');
				// The if covers only the value; the tab is a separate statement, so the column
				// stays in place when the habitat code is missing.
				if (Fuo.LRType != null) Line.append(Fuo.LRType); Line.append('\t');
				Line.append(CleanLine(Fuo.Ort)); Line.append('\t');
				Line.append(CleanLine(Fuo.Kommentar)); Line.append('\t');
				Line.append(LibArt.UserID); Line.append('\t');
				Line.append(LibArt.Vorname); Line.append('\t');
				Line.append(LibArt.Name); Line.append('\t');
				Line.append(DatePart(XmlDateTimeToString(Gregorian2TimeStamp(LibArt.DateCreate)))); Line.append('\t');
				Line.append(DatePart(XmlDateTimeToString(Gregorian2TimeStamp(LibArt.DateEdit)))); Line.append('\t');
				// The observation date is already in display form from ParseArt, so it only needs
				// cutting.
				Line.append(DatePart(LibArt.DateBeob)); Line.append('\t');
				Line.append(LibArt.Artname); Line.append('\t');
				if (LibArt.Anzahl != null) Line.append(LibArt.Anzahl); Line.append('\t');
				if (LibArt.Male != null) Line.append(LibArt.Male); Line.append('\t');
				if (LibArt.Female != null) Line.append(LibArt.Female); Line.append('\t');
				if (LibArt.Stadium != null) Line.append(LibArt.Stadium); Line.append('\t');
				if (LibArt.Methodik != null) Line.append(LibArt.Methodik); Line.append('\t');
				if (LibArt.Verhalten != null) Line.append(LibArt.Verhalten); Line.append('\t');
				if (LibArt.Status != null) Line.append(LibArt.Status); Line.append('\t');
				Line.append(CleanLine(LibArt.Kommentar)); Line.append('\r'); Line.append('\n');
				Builder.append(Line);
			}
		}
		catch (Throwable ex) { ex.printStackTrace(); }
		return Builder;
	} // FuoToTsl

	/**
	 * Tabulatorgetrennte Tabelle aus der Liste der Fundorte erzeugen
	 */
	protected String MakeTslString(ArrayList<ArtenFundort> LibellenOrte) {
		// The header comes first, then the rows of all sites in list order.
		StringBuilder Builder = new StringBuilder();
		Builder.append(TslHeader());
		for(ArtenFundort LibellenOrt : LibellenOrte) {
			Builder.append(FuoToTsl(LibellenOrt));
		}
		return Builder.toString();
	} // MakeTslString

	/**
	 * Schreiben in Zwischenablage
	 */
	public void ClipboardPutText(String Text) {
		try {
			StringSelection StrSel = new StringSelection(Text);
			// The text replaces the system clipboard content with no ownership listener; errors
			// are only printed.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(StrSel, null);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Liest das XML-Dokument aus dem Strom InStream über den Modulcontainer und schließt ihn
	 */
	private org.w3c.dom.Document StreamToDom(InputStream InStream) throws Exception {
		// The stream is closed in the finally even when parsing throws; a null stream is passed to
		// Xml2Dom as is.
		try { return GetMod().Xml2Dom(InStream); } finally { if (InStream != null) InStream.close(); }
	}

	/**
	 * Schreibt das Dokument DomDoc UTF-8-kodiert in den Strom OutStream und schließt ihn
	 */
	public void DomDocToStream(org.w3c.dom.Document DomDoc, OutputStream OutStream) throws Exception {
		// Closing the writer also closes OutStream, so the caller must not write to it afterwards.
		DOMSource DomSource = new DOMSource(DomDoc);
		TransformerFactory Factory = TransformerFactory.newInstance();
		Transformer Former = Factory.newTransformer();
		Former.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		Former.setOutputProperty(OutputKeys.METHOD, "xml");
		OutputStreamWriter Writer = new OutputStreamWriter(OutStream, "UTF-8");
		StreamResult Result = new StreamResult(Writer);
		Former.transform(DomSource, Result);
		Writer.close();
	}

	/**
	 * Fundort mit allen Artnachweisen als XML per HTTP POST speichern
	 */
	public boolean SaveLibellenFundort(ArtenFundort LibelleOrt) {
		// A site with a positive FuoID is updated, any other is inserted. The answer is read as
		// UTF-8 text and checked by substring search for error, then success; anything else is
		// shown to the user as it came.
		boolean Result = false;
		try {
			String Input = null;
			String Action = ((Fundort)(LibelleOrt.Fundort)).FuoID > 0 ? "update" : "insert";
			String Url = LibelleServer + "&service=" + UpdateService + "&action=" + Action +
			             "&personenid=" + URLEncoder.encode(GetUserID(), "UTF-8") +
			             "&usr=" + URLEncoder.encode(GetUsername(), "UTF-8") + "&pwd=" + CryptPwd(GetPassword());
			URL Resource = new URL(Url);
			URLConnection Connection = Resource.openConnection();
			Connection.setUseCaches(false);
			Connection.setDoOutput(true);
			// POST
			Connection.setRequestProperty("Content-Type", "application/zip");

			// Upload
			DomDocToStream(MakeGmlDoc(LibelleOrt), Connection.getOutputStream());

			// Antwort lesen
			InputStream UrlStream = Connection.getInputStream();

			if(UrlStream != null) {
				byte[] Inp = null;
				byte[] Buf = new byte[16384];
				int Count;
				ByteArrayOutputStream ByteStream = new ByteArrayOutputStream(4096);
				while((Count = UrlStream.read(Buf)) > 0) ByteStream.write(Buf, 0, Count);
				UrlStream.close();
				Inp = ByteStream.toByteArray();
				ByteStream.close();
				Input = new String(Inp, "UTF-8");
				UrlStream.close();
			}

			if(Input.indexOf("<response>") >= 0) {
				if(Input.indexOf("<error>") >= 0) {
					int ix1, ix2;
					ix1 = Input.indexOf("<error>");
					ix2 = Input.indexOf("</error>");
					// ix1 + 7 skips the seven characters of "<error>", leaving only the message
					// text.
					MessageBox(Input.substring(ix1 + 7, ix2), JOptionPane.ERROR_MESSAGE);
				}
				else if(Input.indexOf("<success>") >= 0) {
					Result = true;
					// The success message is centred on the edit dialog instead of the top-level
					// frame.
					JOptionPane.showMessageDialog(DlgEdit, "Fundort gespeichert.", "Speicherung", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			else MessageBox(Input, JOptionPane.INFORMATION_MESSAGE);
		} catch (Throwable ex) {
			ex.printStackTrace();
			MessageBox(ex.getClass().getName() + " error =>" + ex.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
		return Result;
	} // SaveLibellenFundort

	/**
	 * Site record with editable values and underscore copies taken at load time; EditChanged
	 * compares the two. A positive FuoID marks a stored site, and the no-argument constructor
	 * creates a new one with ID 0 owned by the current user.
	 */
	class Fundort {
		protected int FuoID = 0;
		protected CPoint _Shape = null; // Kopie zum Prüfen auf Geometrieänderung
		protected CPoint Shape = null;
		private CCodeEntry _LRType = null; // Kopien zum Prüfen auf Datenänderungen
		protected CCodeEntry LRType = null;
		private String _Kommentar = ""; // Kopien zum Prüfen auf Datenänderungen
		private String _Ort = ""; // Kopien zum Prüfen auf Datenänderungen
		protected String app_guid = null;
		protected String fuo_id_ask = null;
		protected String hoehe = null;
		protected String DateEdit = ""; // DATUM_AENDERUNG
		protected String DateCreate = ""; // DATUM_ERFASSUNG
		protected String UserID = "";
		protected String AskNr = "";
		protected String Ort = ""; // FUNDORT
		protected String Kommentar = "";
		protected String Anhang = "";
		protected String Vorname = "";
		protected String Name = "";
		protected boolean EditRight = false; // Schreibrecht am Datensatz

		public Fundort() {
			UserID = GetUserID();
			Vorname = GetUserFirstName();
			Name = GetUserLastName();
			EditRight = true;
		}

		/**
		 * All null strings become empty. Write access is granted only when the owner ID is not
		 * empty and equals the current user's ID, which may trigger the login lookup.
		 */
		public Fundort(int FuoID, CPoint Shape, String ObjNr, CCodeEntry LRType, String Kommentar, String Ort, String UsrID, String Vorname, String Name, String DateEdit, String DateCreate, String Anhang, String fuo_id_ask, String app_guid, String hoehe) {
			// FuoID > 0, wenn gespeichert
			this.FuoID = FuoID;
			this.app_guid = app_guid;
			this.fuo_id_ask = fuo_id_ask;
			this.hoehe = hoehe;
			this.AskNr = ObjNr == null ? "" : ObjNr;
			this._LRType = LRType;
			this.LRType = LRType;
			this._Kommentar = Kommentar == null ? "" : Kommentar;
			this.Kommentar = _Kommentar;
			this._Ort = Ort == null ? "" : Ort;
			this.Ort = _Ort;
			this.UserID = UsrID == null ? "" : UsrID;
			this.Vorname = Vorname == null ? "" : Vorname;
			this.Name = Name == null ? "" : Name;
			this.DateEdit = DateEdit == null ? "" : DateEdit;
			this.DateCreate = DateCreate == null ? "" : DateCreate;
			this.Anhang = Anhang == null ? "" : Anhang;
			if ((UserID.length() > 0) && (UserID.compareTo(GetUserID()) == 0)) EditRight = true;
			UpdateShape(Shape);
		}

		/**
		 * Setting both copies makes the given point the new baseline, so EditChanged reports no
		 * geometry change afterwards.
		 */
		protected void UpdateShape(CPoint Shape) {
			this._Shape = Shape;
			this.Shape = Shape;
		}

		/**
		 * Checks habitat code, comment, location text and point; other fields are ignored.
		 * Coordinates are compared exactly, so a move from 100.0 to 100.5 counts as a change, and
		 * a site that had no point but now has one counts as changed.
		 */
		public boolean EditChanged() {
			if ((_LRType == null) ? (LRType != null) : (_LRType.compareTo(LRType) != 0)) return true;
			if (_Kommentar.compareTo(Kommentar) != 0) return true;
			if (_Ort.compareTo(Ort) != 0) return true;
			if ((_Shape == null) || (Shape == null)) return _Shape != Shape; // neuer Fundort
			if ((_Shape.PosX == Shape.PosX) && (_Shape.PosY == Shape.PosY)) return false; // Punkt nicht geändert
			return true;
		}
	}

	// <artnachweis> im Datensatz Fundort
	class LibelleArt {
		/**
		 * Species record of a site with the same copy scheme as Fundort; the no-argument
		 * constructor creates a new record owned by the current user with ObjID 0.
		 */
		private CCodeEntry _Artname = null; // Kopien zum Prüfen auf Datenänderungen
		private CCodeEntry _Stadium = null; // Kopien zum Prüfen auf Datenänderungen
		private CCodeEntry _Methodik = null; // Kopien zum Prüfen auf Datenänderungen
		private CCodeEntry _Status = null; // Kopien zum Prüfen auf Datenänderungen
		private CCodeEntry _Verhalten = null; // Kopien zum Prüfen auf Datenänderungen
		protected CCodeEntry Artname = null;
		protected CCodeEntry Stadium = null;
		protected CCodeEntry Methodik = null;
		protected CCodeEntry Status = null;
		protected CCodeEntry Verhalten = null;
		protected int FuoID = 0;
		protected int ObjID = 0;
		protected boolean LfuOK = false;
		/**
		 * Initialised from LfuOK, which is still false at that point; the full constructor sets
		 * both to the server value.
		 */
		protected boolean _LfuOK = LfuOK;
		private Integer _Anzahl = null; // Kopien zum Prüfen auf Datenänderungen
		private Integer _Male = null; // Kopien zum Prüfen auf Datenänderungen
		private Integer _Female = null; // Kopien zum Prüfen auf Datenänderungen
		protected Integer Anzahl = null;
		protected Integer Male = null;
		protected Integer Female = null;
		private String _DateBeob = ""; // Kopien zum Prüfen auf Datenänderungen
		private String _Kommentar = ""; // Kopien zum Prüfen auf Datenänderungen
		protected String app_guid = null;
		protected String nw_id_ask = null;
		protected String AskNr = "";
		protected String DateBeob = ""; // DATUM_BEOBACHTUNG
		protected String DateEdit = ""; // DATUM_AENDERUNG
		protected String DateCreate = ""; // DATUM_ERFASSUNG
		protected String Kommentar = "";
		protected String UserID = ""; // ID Nutzer, Ersteller
		protected String Vorname = ""; // Creator
		protected String Name = ""; // Creator
		/**
		 * Stays null unless set elsewhere, so MakeGmlDoc writes an xsi:nil element for it.
		 */
		protected String Editiert = null;
		protected boolean EditRight = false; // Schreibrecht am Datensatz

		public LibelleArt() {
			UserID = GetUserID();
			Vorname = GetUserFirstName();
			Name = GetUserLastName();
			EditRight = true;
		}

		/**
		 * Null strings become empty; write access is granted only when the record's owner ID is
		 * not empty and equals the current user's ID.
		 */
		public LibelleArt(int FuoID, int ObjID, boolean LfuOK, String AskNr, CCodeEntry Artname, String DateBeobachtung, Integer Anzahl, Integer Male, Integer Female, CCodeEntry Stadium, CCodeEntry Methodik, CCodeEntry Status, CCodeEntry Verhalten, String Kommentar, String UsrID, String Vorname, String Name, String DateEdit, String DateCreate, String nw_id_ask, String app_guid) {
			this.FuoID = FuoID;
			this.ObjID = ObjID;
			this._LfuOK = LfuOK;
			this.LfuOK = LfuOK;
			this.app_guid = app_guid;
			this.nw_id_ask = nw_id_ask;
			this.AskNr = AskNr == null ? "" : AskNr;
			this._Artname = Artname;
			this.Artname = Artname;
			this._DateBeob = DateBeobachtung == null ? "" : DateBeobachtung;
			this.DateBeob = _DateBeob;
			this._Anzahl = Anzahl;
			this.Anzahl = Anzahl;
			this._Male = Male;
			this.Male = Male;
			this._Female = Female;
			this.Female = Female;
			this._Stadium = Stadium;
			this.Stadium = Stadium;
			this._Methodik = Methodik;
			this.Methodik = Methodik;
			this._Status = Status;
			this.Status = Status;
			this._Verhalten = Verhalten;
			this.Verhalten = Verhalten;
			this._Kommentar = Kommentar == null ? "" : Kommentar;
			this.Kommentar = _Kommentar;
			this.UserID = UsrID == null ? "" : UsrID;
			this.Vorname = Vorname == null ? "" : Vorname;
			this.Name = Name == null ? "" : Name;
			this.DateEdit = DateEdit == null ? "" : DateEdit;
			this.DateCreate = DateCreate == null ? "" : DateCreate;
			if ((this.UserID.length() > 0) && (this.UserID.compareTo(GetUserID()) == 0)) this.EditRight = true;
		}

		/**
		 * Two nulls are equal and one null is unequal; otherwise equals decides, so code entries
		 * compare by whatever equals CCodeEntry defines.
		 */
		private boolean NullCompare(Object Src, Object Dst) {
			if((Src == null) && (Dst == null)) return true;
			if((Src != null) && (Dst != null)) return Src.equals(Dst);
			return false;
		}

		/**
		 * Compares the ten editable fields; LfuOK, AskNr and the owner fields are not part of the
		 * check.
		 */
		public boolean EditChanged() {
			if (!NullCompare(_Artname, Artname)) return true;
			if (!NullCompare(_DateBeob, DateBeob)) return true;
			if (!NullCompare(_Anzahl, Anzahl)) return true;
			if (!NullCompare(_Male, Male)) return true;
			if (!NullCompare(_Female, Female)) return true;
			if (!NullCompare(_Stadium, Stadium)) return true;
			if (!NullCompare(_Status, Status)) return true;
			if (!NullCompare(_Verhalten, Verhalten)) return true;
			if (!NullCompare(_Methodik, Methodik)) return true;
			if (!NullCompare(_Kommentar, Kommentar)) return true;
			return false;
		}

	}

	/**
	 * Loads all code catalogs once through the container's SQL access and publishes them only if
	 * every table succeeds. An error or exception leaves CodeEntries unchanged and is shown on the
	 * event dispatch thread through invokeLater.
	 */
	class CodesReaderThread extends Thread {

		public CodesReaderThread() {
		}

		@Override
		public void run() {
			String Error = null;
			try {
				// The loop body runs once; it serves as a block that each failed read leaves with
				// break.
				for(;;) { // einmaliger Durchlauf, Abbruch beim ersten Fehler
					Hashtable CodesTable = new Hashtable();
					// Only the species catalog has the alias column and the locked flag, and it
					// passes ArtAlias to its entries.
					if((Error = ReadCodesTable(CodesTable, "art", "Select CODE,NAME,DEUTSCH,GESPERRT from ARTCODE order by deutsch", ArtAlias)) != null) break;
					if((Error = ReadCodesTable(CodesTable, "stadium", "Select STADIUM,BEDEUTUNG from STADIUMCODE", null)) != null) break;
					if((Error = ReadCodesTable(CodesTable, "status", "Select STATUS,BEDEUTUNG from STATUSCODE", null)) != null) break;
					if((Error = ReadCodesTable(CodesTable, "verhalten", "Select STATUS,BEDEUTUNG from VERHALTENCODE", null)) != null) break;
					if((Error = ReadCodesTable(CodesTable, "nachweis", "Select NACHWEIS,BEDEUTUNG from NACHWEISCODE", null)) != null) break;
					if((Error = ReadCodesTable(CodesTable, "lrt", "Select CODE,NAME from LRCODE order by name", null)) != null) break;
					// One assignment of the complete map means readers see either null or all six
					// tables, never a partly filled one.
					CodeEntries = CodesTable;
					break; // for
				} // for
			} catch (Throwable ex) {
				Error = ex.getClass().getName() + "\n" + ex.getMessage();
				ex.printStackTrace();
			}
			if(Error != null) {
				final String Text = "CZalraTro.CodesReader: " + Error;
				SwingUtilities.invokeLater(new Runnable() {
					@Override public void run() {
						MessageBox(Text, JOptionPane.ERROR_MESSAGE);
					}
				});
			}
		} // run

		/**
		 * Returns the SQL error text or null. An empty or null result stores no key and still
		 * counts as success, so FindCodeEntry then finds nothing for that table. Entries keep the
		 * query's row order in Index.
		 */
		private String ReadCodesTable(Hashtable CodesTable, String Key, String SqlCmd, CCodeEntry.BoolBox TextAlias) {
			String Error = null;
			SetBox Result = new SetBox();
			if((Error = ((ISqlSet)Mod).sqlSelect(CodesConnect, SqlCmd, Result)) != null) return Error;
			if(Result.Set != null && Result.Set.length > 0) {
				CCodeEntry Codes[] = new CCodeEntry[Result.Set.length];
				for (int row = 0, max = Codes.length; row < max; ++row) {
					CCodeEntry Entry = new CCodeEntry();
					Entry.Index = row;
					// Column 0 is the code object as the database returns it; FindCodeEntry
					// compares its string form.
					Entry.Code = Result.Set[row][0];
					Object Text = Result.Set[row][1];
					if (Text != null) Entry.Text = Text.toString();
					if (TextAlias != null) {
						Entry.TextAlias = TextAlias;
						Text = Result.Set[row][2];
						if (Text != null) Entry.Alias = Text.toString();
						// The locked flag is read from a fourth column only when present: a
						// non-zero Integer or Boolean true locks the entry, any other type leaves
						// it open.
						if (Result.Set[row].length > 3) {
							Object Obj; // GESPERRT als Zahl (0 = nicht gesperrt) oder Boolean
							if ((Obj = Result.Set[row][3]) instanceof Integer) {
								if (((Integer) Obj).intValue() != 0) Entry.Gesperrt = true;
							} else if (Obj instanceof Boolean) {
								if ((Boolean) Obj) Entry.Gesperrt = true;
							}
						}
					}
					Codes[row] = Entry;
				}
				CodesTable.put(Key, Codes);
			}
			return Error;
		} // ReadCodesTable
	}
}
