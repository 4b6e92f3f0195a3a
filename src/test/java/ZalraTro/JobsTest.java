/*
 * Runs one test per user job against a module freshly loaded and signed in as one account; Start
 * and Stop create and close a new CFixture around each test, so no Fundort, filter or window
 * carries over. The tests act as a user does, through menu items, map clicks, typed fields and
 * answered dialogs. They check the result in the panel, the host's table, status line or map, the
 * Fundort read back with SelectLibellenFundort, the clipboard or the portal's outbox. Several jobs
 * first save a Fundort with NewFundort at window pixel 300, 150.
 */
package ZalraTro;

import static ZalraTro.CFixture.*;
import static org.junit.Assert.*;

import RIS_View.CToggleButton;

import java.awt.Component;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// One test for each job of shared/JOBS.md, run as the host stand-in joins the module
public class JobsTest
{
	CFixture Fix = null;

	@Before
	public void Start() throws Exception
	{
		Fix = new CFixture("meier");
	}

	@After
	public void Stop() throws Exception
	{
		Fix.Close();
	}

	/**
	 * Collects the texts of the menu's buttons in menu order; separators and other non-button
	 * components are skipped.
	 */
	static List<String> Items(javax.swing.JMenu Menu)
	{
		List<String> Texts = new ArrayList<String>();
		for (Component Item : Menu.getMenuComponents())
			if (Item instanceof AbstractButton)
				Texts.add(((AbstractButton)Item).getText());
		return Texts;
	}

	// 1. Load and sign in
	@Test
	public void LoadsCodeListsSignsInAndBuildsTheMenu() throws Exception
	{
		assertEquals("4711", Fix.Module.GetUserID());
		assertEquals("Anna", Fix.Module.GetUserFirstName());
		assertEquals("Meier", Fix.Module.GetUserLastName());
		Hashtable<?, ?> Codes = Fix.Module.GetCodeEntries();
		// The code lists arrive keyed by name, and the species list is expected to hold exactly
		// ten entries, which the mapping dialog's species combo shows too.
		assertEquals(10, ((CCodeEntry[])Codes.get("art")).length);
		for (String Key : new String[] { "stadium", "status", "verhalten", "nachweis", "lrt" })
			assertTrue(Key, ((CCodeEntry[])Codes.get(Key)).length > 0);
		// Reads the host's private PaintListeners by reflection to confirm that the module is
		// among them.
		assertTrue(((List<?>)Get(Fix.Host, "PaintListeners")).contains(Fix.Module));
		assertTrue(Fix.Menu().isVisible());
		assertEquals("ASK-Libellenerfassung", Fix.Menu().getText());
		assertEquals(List.of("Info über ASK-Libellenerfassung...", "Bedienung...", "Kartierdialog anzeigen...", "Nur eigene Artnachweise anzeigen",
			"Auswertungen", "Datenexport (nur eigene Daten)", "Nachricht senden..."), Items(Fix.Menu()));
	}

	// 2. Info and Bedienung, links to ShowUrl
	@Test
	public void InfoShowsLinksAndBedienungOpensTheManual() throws Exception
	{
		Fix.Choose("Info über ASK-Libellenerfassung...");
		JDialog About = WaitModal();
		assertEquals("Info über ASK-Libellenerfassung", About.getTitle());
		JTextPane Link = Get(About, "WebPage");
		// A click on the WebPage pane hands its URL to ShowUrl, which the fixture's module
		// subclass records in Fix.Shown instead of opening a browser.
		Later(() -> Link.dispatchEvent(new MouseEvent(Link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		Sync();
		Click(Button(About, "OK"));
		Idle();
		assertFalse(About.isShowing());
		Fix.Choose("Bedienung...");
		Idle();
		assertEquals(List.of("http://www.fachamt.example", "https://www.example.org/libellen/bedienung.html"), Fix.Shown);
	}

	// 3. Mapping dialog after the consent, its tool, closing it
	@Test
	public void MappingDialogFollowsTheConsentAndClosingFreesTheTool() throws Exception
	{
		Fix.Choose("Kartierdialog anzeigen...");
		String Splash = Answer("OK");
		assertTrue(Splash.contains("Ich stimme den Nutzungsbedingungen zu."));
		// The tool becomes active only some time after the consent is answered, so the test polls
		// up to 250 times at 20 ms each, about five seconds.
		for (int Wait = 0; !(Fix.Host.getActiveTool() instanceof CLibelleTool) && Wait < 250; Wait++)
			Thread.sleep(20);
		CDlgEditLibelle Dlg = Get(Fix.Module, "DlgEdit");
		assertTrue(Dlg.isShowing());
		assertTrue(((AbstractButton)Get(Fix.Module, "ShowItem")).isSelected());
		assertSame(Fix.Module.ToolUpdate, Fix.Host.getActiveTool());
		assertTrue(Fix.Host.isLayerVisible("libellen", "Libellen"));
		assertEquals(10, ((JComboBox<?>)Get(Dlg.LibellePanel, "comboLibelArt")).getItemCount());
		assertEquals(6, ((JComboBox<?>)Get(Dlg.LibellePanel, "comboFuoLRType")).getItemCount());
		assertEquals(6, ((JComboBox<?>)Get(Dlg.LibellePanel, "comboStatus")).getItemCount());
		// Closes through a WINDOW_CLOSING event, as the title bar button does; afterwards no tool
		// is active and the menu's check item is cleared.
		Later(() -> Dlg.dispatchEvent(new WindowEvent(Dlg, WindowEvent.WINDOW_CLOSING)));
		Idle();
		assertFalse(Dlg.isShowing());
		assertNull(Fix.Host.getActiveTool());
		assertFalse(((AbstractButton)Get(Fix.Module, "ShowItem")).isSelected());
	}

	// 4. New Fundort by map click, records, checks, Speichern
	@Test
	public void NewFundortIsDrawnCheckedAndInserted() throws Exception
	{
		CLibellePanel Panel = Fix.OpenMapping();
		Fix.ClickMap(300, 150);
		// A click on an empty spot creates a new Fundort and reports it.
		assertEquals("Neuen Fundort angelegt\n", Answer("OK"));
		// Paints the map into an image: the pixel at the click point must not be white, while 30
		// pixels to the right it still is, so the drawing stays near the click.
		BufferedImage Img = OnEdt(() -> {
			Component Map = Fix.Host.getMapComponent();
			BufferedImage Shot = new BufferedImage(Map.getWidth(), Map.getHeight(), BufferedImage.TYPE_INT_RGB);
			Map.paint(Shot.getGraphics());
			return Shot;
		});
		assertNotEquals(0xFFFFFF, Img.getRGB(300, 150) & 0xFFFFFF);
		assertEquals(0xFFFFFF, Img.getRGB(330, 150) & 0xFFFFFF);
		Pick(Panel, "comboFuoLRType", "Teich");
		Click(Button(Panel, "Neu"));
		Sync();
		Type(Panel, "txtArtBeobDate", "01.05.2021");
		// type-ahead: "Große K" selects the first species starting so
		JComboBox<?> Art = Get(Panel, "comboLibelArt");
		OnEdt(() -> {
			javax.swing.JTextField Editor = (javax.swing.JTextField)Art.getEditor().getEditorComponent();
			Editor.setText("große k");
			// The search runs on the key release sent here, and the lowercase text still finds the
			// species, so the matching ignores case.
			Editor.dispatchEvent(new java.awt.event.KeyEvent(Editor, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_K, 'k'));
			return null;
		});
		Sync();
		assertEquals("Große Königslibelle", Panel.GetActiveLibelleArt().Artname.toString());
		Type(Panel, "txtArtAnzahl", "3");
		Type(Panel, "txtArtFemale", "2");
		Pick(Panel, "comboStadium", "Imago");
		Pick(Panel, "comboMethodik", "Foto");
		Pick(Panel, "comboVerhalten", "Eiablage");
		Pick(Panel, "comboStatus", "bodenständig");
		Type(Panel, "txtArtKommentar", "am Schilf");
		Click(Button(Panel, "Arteingabe übernehmen"));
		Sync();
		Click(Button(Panel, "Speichern"));
		// The first Speichern has no place description, so saving is refused with a message.
		assertEquals("Die Ortsbeschreibung darf nicht leer sein.\n", Answer("OK"));
		Type(Panel, "txtFuoOrt", "Weiher am Waldrand");
		Click(Button(Panel, "Speichern"));
		assertEquals("Fundort gespeichert.\n", Answer("OK"));
		// After a successful save the panel is emptied: no place text and no rows in the species
		// table.
		assertEquals("", ((JTextArea)Get(Panel, "txtFuoOrt")).getText());
		assertEquals(0, ((JTable)Get(Panel, "ArtTable")).getRowCount());

		// The first Fundort saved on a fresh portal is read back under ID "1".
		ArtenFundort Stored = Fix.Module.SelectLibellenFundort("1");
		CZalraTro.Fundort Fuo = (CZalraTro.Fundort)Stored.Fundort;
		assertEquals("Weiher am Waldrand", Fuo.Ort);
		assertEquals("TE", Fuo.LRType.Code);
		// The stored position is the geographic value of the clicked window pixel, converted by
		// the host's image info, to within 0.001.
		assertEquals(Fix.Host.getImgInfo().WndXGeo(300), Fuo.Shape.PosX, 0.001);
		assertEquals(Fix.Host.getImgInfo().WndYGeo(150), Fuo.Shape.PosY, 0.001);
		CZalraTro.LibelleArt Record = (CZalraTro.LibelleArt)Stored.ArtenList.get(0);
		assertEquals("01.05.2021 00:00:00", Record.DateBeob);
		// One string checks all record fields at once; Male was never typed and stays null, and
		// the user ID is that of the signed-in account.
		assertEquals("1005 3 null 2 I FO EI B am Schilf 4711", Record.Artname.Code + " " + Record.Anzahl + " " + Record.Male + " " + Record.Female + " " + Record.Stadium.Code
			+ " " + Record.Methodik.Code + " " + Record.Verhalten.Code + " " + Record.Status.Code + " " + Record.Kommentar + " " + Record.UserID);
	}

	// 5. Existing Fundort: load by click, move, edit a record, update
	@Test
	public void ExistingFundortIsLoadedMovedEditedAndUpdated() throws Exception
	{
		CLibellePanel Panel = Fix.OpenMapping();
		Fix.NewFundort(Panel, 300, 150, "Am Weiher", "Plattbauch");
		// A click 5 and 2 pixels off still hits the Fundort at 300, 150, and loading it also puts
		// its ID into the host's query table.
		Fix.Load(305, 152);
		assertEquals("Am Weiher", ((JTextArea)Get(Panel, "txtFuoOrt")).getText());
		assertEquals("1", ((JTable)Get(Fix.Host, "QueryTable")).getValueAt(0, 2));
		Fix.ClickMap(500, 400);
		// A map click elsewhere while a Fundort is loaded asks whether to move it; answering Ja
		// moves it to 500, 400.
		assertTrue(Answer("Ja").startsWith("Wollen Sie den Fundort wirklich verschieben?"));
		Click(Button(Panel, "Bearbeiten"));
		Sync();
		Type(Panel, "txtArtAnzahl", "7");
		Click(Button(Panel, "Arteingabe übernehmen"));
		Sync();
		Click(Button(Panel, "Speichern"));
		assertEquals("Fundort gespeichert.\n", Answer("OK"));
		ArtenFundort Stored = Fix.Module.SelectLibellenFundort("1");
		CZalraTro.Fundort Fuo = (CZalraTro.Fundort)Stored.Fundort;
		assertEquals(Fix.Host.getImgInfo().WndXGeo(500), Fuo.Shape.PosX, 0.001);
		assertEquals(Fix.Host.getImgInfo().WndYGeo(400), Fuo.Shape.PosY, 0.001);
		assertEquals(7, ((CZalraTro.LibelleArt)Stored.ArtenList.get(0)).Anzahl.intValue());
		// Moving and editing update the same Fundort rather than adding one, so the account still
		// has exactly one.
		assertEquals(1, Fix.Module.SelectLibOrte("4711").size());
	}

	// 6. Controller approval
	@Test
	public void ControllerApprovalIsSentAndStored() throws Exception
	{
		Fix.NewFundort(Fix.OpenMapping(), 300, 150, "Am Weiher", "Plattbauch");
		// Only the windows close; the portal keeps running, so the second fixture sees the saved
		// Fundort.
		Fix.CloseWindows();
		CFixture Huber = new CFixture("huber", Fix.Portal);
		try
		{
			CLibellePanel Panel = Huber.OpenMapping();
			Huber.Load(300, 150);
			// The approval button is shown to the controller account; after it is clicked,
			// MakeLibelleOrt builds the record as it would be sent, marked as approved and edited.
			AbstractButton LfuOK = Get(Panel, "LfuOK");
			assertTrue(LfuOK.isVisible());
			Click(LfuOK);
			Sync();
			CZalraTro.LibelleArt Sent = (CZalraTro.LibelleArt)OnEdt(() -> Panel.MakeLibelleOrt()).ArtenList.get(0);
			assertTrue(Sent.LfuOK);
			assertEquals("ja", Sent.Editiert);
			Click(Button(Panel, "Speichern"));
			assertEquals("Fundort gespeichert.\n", Answer("OK"));
			// Read back through the second account's module, the stored record keeps the approval.
			assertTrue(((CZalraTro.LibelleArt)Huber.Module.SelectLibellenFundort("1").ArtenList.get(0)).LfuOK);
		}
		finally
		{
			Huber.CloseWindows();
		}
	}

	// 7. Details of a query-list row
	@Test
	public void DetailsShowTheFundortReadOnly() throws Exception
	{
		CLibellePanel Panel = Fix.OpenMapping();
		Fix.LoadedFundort(Panel);
		JTable Query = Get(Fix.Host, "QueryTable");
		OnEdt(() -> {
			Query.setRowSelectionInterval(0, 0);
			// A double click (click count 2) on the selected first row opens the read-only detail
			// window.
			Query.dispatchEvent(new MouseEvent(Query, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			return null;
		});
		Idle();
		CDlgViewLibelle View = null;
		// The detail window is looked up among all windows, and the last showing one of that type
		// is kept.
		for (Window Wnd : Window.getWindows())
			if (Wnd instanceof CDlgViewLibelle && Wnd.isShowing())
				View = (CDlgViewLibelle)Wnd;
		assertNotNull(View);
		String Text = Text(View);
		// Text gives one line per label or text field, so each value is matched together with its
		// line end.
		assertTrue(Text, Text.contains("Am Weiher\n") && Text.contains("Anna Meier\n") && Text.contains("01.05.2021\n"));
		assertFalse(((JTextArea)Get(View.LibellePanel, "txtFuoOrt")).isEditable());
	}

	// 8. Layer filters
	@Test
	public void LayerFiltersReachTheHost() throws Exception
	{
		Fix.Choose("Nur eigene Artnachweise anzeigen");
		Idle();
		// Checking the menu item passes the owner filter to the host, whose status line ends with
		// the active filter.
		assertTrue(((JLabel)Get(Fix.Host, "StatusLine")).getText().endsWith("Filter: (PERSONEN_ID_ART = '4711')"));
		Fix.Choose("Auswertungen");
		JDialog Dlg = WaitModal();
		Type(Dlg, "txtDateFrom", "01.05.2021");
		Type(Dlg, "txtDateTo", "31.05.2021");
		Pick(Dlg, "comboLibelArt", "Plattbauch");
		Click(Button(Dlg, "OK"));
		Idle();
		// The parts from the menu item and the dialog are joined with "and", each in its own
		// parentheses: owner first, then species, from-date and to-date.
		assertTrue(((JLabel)Get(Fix.Host, "StatusLine")).getText().endsWith("Filter: ((PERSONEN_ID_ART = '4711') and (ARTENCODE_ART = '1006')"
			+ " and (DATUM_BEOBACHTUNG_ART >= '2021/05/01') and (DATUM_BEOBACHTUNG_ART <= '2021/05/31'))"));
	}

	// 9. Export of one's own Fundorte
	@Test
	public void ExportPutsOwnFundorteOnTheClipboard() throws Exception
	{
		CLibellePanel Panel = Fix.OpenMapping();
		Fix.NewFundort(Panel, 300, 150, "Am Weiher", "Plattbauch");
		Fix.Choose("Datenexport (nur eigene Daten)");
		assertTrue(Answer("OK").startsWith("Eine Tabelle mit 1 Artnennungen in 1 Fundorten wurde in die Zwischenablage kopiert."));
		// The clipboard holds one header line and one data line separated by CRLF; split with -1
		// keeps trailing empty cells, so the cell indexes stay fixed.
		String[] Lines = ((String)java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).split("\r\n");
		assertEquals(2, Lines.length);
		assertTrue(Lines[0].startsWith("FuoID\tShape\tUserID-FUO"));
		String[] Cells = Lines[1].split("\t", -1);
		assertEquals("1", Cells[0]);
		assertEquals("Am Weiher", Cells[9]);
		assertEquals("01.05.2021", Cells[16]);
		assertEquals("Plattbauch", Cells[17]);
	}

	// 10. Message to the owner of the open Fundort through the portal, with the link to it
	@Test
	public void MessageToTheOwnerLandsInTheOutbox() throws Exception
	{
		CLibellePanel Panel = Fix.OpenMapping();
		Fix.LoadedFundort(Panel);
		Fix.Choose("Nachricht senden...");
		JDialog Dlg = WaitModal();
		// Senden stays disabled until a recipient is chosen.
		assertFalse(Button(Dlg, "Senden").isEnabled());
		Click(Button(Dlg, "Besitzer des geöffneten Fundortes"));
		Type(Dlg, "MailText", "Fund bestätigt?");
		Click(Button(Dlg, "Senden"));
		assertEquals("E-Mail wurde versendet.\n", Answer("OK"));
		// The portal writes sent messages to its Outbox file, which the fixture deleted when it
		// started the portal.
		String Outbox = new String(Files.readAllBytes(Fix.Portal.Outbox.toPath()), StandardCharsets.UTF_8);
		assertTrue(Outbox, Outbox.contains("Von: Anna Meier <anna.meier@example.org>\nAn: anna.meier@example.org\n"));
		// The link carries the Fundort's X coordinate formatted by FormatD3, with a dot as the
		// decimal separator.
		assertTrue(Outbox, Outbox.contains("Link: https://www.example.org/libellen/karte?thema=libellen&mappoint=" + Fix.Host.getImgInfo().FormatD3.format(Fix.Host.getImgInfo().WndXGeo(300)).replace(',', '.')));
		assertTrue(Outbox, Outbox.contains("\nFund bestätigt?\n"));
	}

	// 11. Enlarge buttons
	@Test
	public void EnlargeButtonsMoveTheFieldIntoAFloatingDialogAndBack() throws Exception
	{
		CLibellePanel Panel = Fix.OpenMapping();
		// Each row names the enlarge button, the field it moves and the scroll pane that holds the
		// field while it is docked.
		String[][] Parts = { { "frameFuoOrt", "txtFuoOrt", "scrollFuoOrt" }, { "frameFuoKommentar", "txtFuoKommentar", "scrollFuoKommentar" },
			{ "frameUsrKommentar", "txtUsrKommentar", "scrollUsrKommentar" }, { "frameArtList", "ArtTable", "ArtPane" } };
		for (String[] Part : Parts)
		{
			Component Field = Get(Panel, Part[1]);
			Click((CToggleButton)Get(Panel, Part[0]));
			CDlgFloatCtrl Float = (CDlgFloatCtrl)WaitModal();
			assertSame(Float.ScrollPane.getViewport(), Field.getParent());
			Click((CToggleButton)Get(Float, "frameButton"));
			Idle();
			// Pressing the floating dialog's button docks the field back into its own scroll pane
			// and clears the panel's toggle.
			assertSame(((JScrollPane)Get(Panel, Part[2])).getViewport(), Field.getParent());
			assertFalse(((CToggleButton)Get(Panel, Part[0])).isSelected());
		}
	}
}
