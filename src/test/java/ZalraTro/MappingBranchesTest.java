/*
 * Tests the less common paths of the mapping dialog, the detail view and the message dialog. Each
 * test uses a new fixture signed in as one account on a fresh portal, closed afterwards. Refusals
 * are checked through the text that Answer reads from the modal message before pressing its
 * button. Outcomes are checked through the panel's fields and tables, the host's query list and
 * the Fundorte read back from the module.
 */
package ZalraTro;

import static ZalraTro.CFixture.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The branches of the mapping dialog, the details and the messages
public class MappingBranchesTest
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
	 * Row count of the species table, read on the event dispatch thread.
	 */
	static int Rows(CLibellePanel Panel) throws Exception
	{
		return OnEdt(() -> ((JTable)Get(Panel, "ArtTable")).getRowCount());
	}

	@Test
	public void EscapeOnTheConsentShowsNoMappingDialog() throws Exception
	{
		Fix.Choose("Kartierdialog anzeigen...");
		JDialog Splash = WaitModal();
		AbstractButton OK = Button(Splash, "OK");
		// Typing the Escape character (27) on the consent's OK button dismisses the consent
		// without agreeing, so no dialog, menu check or tool remains.
		Later(() -> OK.dispatchEvent(new KeyEvent(OK, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, (char)27)));
		Idle();
		assertFalse(((CDlgEditLibelle)Get(Fix.Module, "DlgEdit")).isVisible());
		assertFalse(((AbstractButton)Get(Fix.Module, "ShowItem")).isSelected());
		assertNull(Fix.Host.getActiveTool());
		// the consent is asked again
		Fix.OpenMapping();
		assertTrue(((CDlgEditLibelle)Get(Fix.Module, "DlgEdit")).isShowing());
	}

	@Test
	public void SeveralHitsGoToTheQueryListAndEinlesenLoadsTheSelectedRow() throws Exception
	{
		CLibellePanel Panel = Fix.OpenMapping();
		Fix.NewFundort(Panel, 300, 150, "Am Weiher", "Plattbauch");
		// The second Fundort lies 12 pixels to the right, so the click at 306, between the two,
		// hits both.
		Fix.NewFundort(Panel, 312, 150, "Am Graben", "Zwerglibelle !");
		Fix.ClickMap(306, 150);
		assertTrue(Answer("OK").startsWith("Es wurde mehr als ein Fundort gefunden."));
		JTable Query = Get(Fix.Host, "QueryTable");
		assertEquals(2, Query.getRowCount());
		AbstractButton Einlesen = Button(Panel, "Einlesen");
		assertTrue(Einlesen.isEnabled());
		Click(Einlesen);
		// Einlesen with no row selected is refused.
		assertEquals("Kein Objekt zum Einlesen ausgewählt.\n", Answer("OK"));
		// a row another service put into the query list
		OnEdt(() -> {
			// A row of another layer is added at index 2, after the two Fundort rows, and Einlesen
			// refuses it too.
			Fix.Host.modifySelection("gewaesser", "Seen", true, "ID", new Object[][] { new Object[12] }, 1);
			Query.setRowSelectionInterval(2, 2);
			return null;
		});
		Click(Einlesen);
		assertEquals("Ausgewähltes Objekt ist kein Libellen Fundort.\n", Answer("OK"));
		OnEdt(() -> { Query.setRowSelectionInterval(1, 1); return null; });
		Click(Einlesen);
		Idle();
		assertEquals("Am Graben", ((JTextArea)Get(Panel, "txtFuoOrt")).getText());
		// Once a row is loaded, Einlesen is disabled again.
		assertFalse(Einlesen.isEnabled());
	}

	@Test
	public void OwnRecordsAreCopiedDeletedDiscardedAndAbbruchEmptiesThePanel() throws Exception
	{
		CLibellePanel Panel = Fix.OpenMapping();
		Fix.LoadedFundort(Panel);
		Click(Button(Panel, "Bearbeiten"));
		Sync();
		Type(Panel, "txtArtAnzahl", "8");
		Click(Button(Panel, "Arteingabe verwerfen"));
		Idle();
		// Verwerfen drops the unsaved count of 8 and shows the stored 5 again.
		assertEquals(5, Panel.GetActiveLibelleArt().Anzahl.intValue());
		Click(Button(Panel, "Kopieren"));
		Sync();
		Click(Button(Panel, "Arteingabe verwerfen"));
		Idle();
		// A copy that is then discarded adds no row.
		assertEquals(1, Rows(Panel));
		OnEdt(() -> { ((JTable)Get(Panel, "ArtTable")).setRowSelectionInterval(0, 0); return null; });
		Click(Button(Panel, "Kopieren"));
		Sync();
		Click(Button(Panel, "Arteingabe übernehmen"));
		Idle();
		assertEquals(2, Rows(Panel));
		Click(Button(Panel, "Löschen"));
		// Removing asks first; answering with the locale's yes text removes the copy and leaves
		// one row.
		assertEquals("Wollen Sie Libellenart 'Plattbauch' wirklich entfernen?\n", Answer(YES));
		assertEquals(1, Rows(Panel));
		Click(Button(Panel, "Abbruch"));
		Idle();
		assertEquals(0, Rows(Panel));
		assertEquals("", ((JTextArea)Get(Panel, "txtFuoOrt")).getText());
		assertNull(Panel.GetLibelleOrt());
		// Abbruch only empties the panel, and the stored Fundort keeps its one record because
		// nothing was saved.
		assertEquals(1, Fix.Module.SelectLibellenFundort("1").ArtenList.size());
	}

	@Test
	public void ArtNamesSwitchBetweenGermanAndScientificAndResort() throws Exception
	{
		CLibellePanel Panel = Fix.OpenMapping();
		Fix.LoadedFundort(Panel);
		JComboBox<?> Art = Get(Panel, "comboLibelArt");
		assertEquals("Blaugrüne Mosaikjungfer", Art.getItemAt(0).toString());
		Click(Button(Panel, "Wissensch."));
		Sync();
		assertEquals("Aeshna cyanea", Art.getItemAt(0).toString());
		assertEquals("Anax imperator", Art.getItemAt(1).toString());
		// The loaded record's species stays selected after the list is re-sorted by scientific
		// name, and the button then offers the switch back.
		assertEquals("Libellula depressa", Art.getSelectedItem().toString());
		assertNotNull(Button(Panel, "Deutsch"));
	}

	@Test
	public void AnotherPersonsFundortIsReadOnlyButTakesANote() throws Exception
	{
		Fix.NewFundort(Fix.OpenMapping(), 300, 150, "Am Weiher", "Plattbauch");
		Fix.CloseWindows();
		CFixture Schmidt = new CFixture("schmidt", Fix.Portal);
		try
		{
			CLibellePanel Panel = Schmidt.OpenMapping();
			Schmidt.Load(300, 150);
			// A Fundort of another account loads read-only, except for the note field.
			assertFalse(((JTextArea)Get(Panel, "txtFuoOrt")).isEditable());
			assertFalse(((JComboBox<?>)Get(Panel, "comboFuoLRType")).isEnabled());
			assertTrue(((JTextArea)Get(Panel, "txtUsrKommentar")).isEditable());
			Schmidt.ClickMap(400, 300);
			assertTrue(Answer("OK").startsWith("Sie können nur eigene Fundorte in der Karte verschieben!"));
			Click(Button(Panel, "Löschen"));
			assertTrue(Answer("OK").startsWith("Sie können die Libellenart 'Plattbauch' nicht entfernen,"));
			Click(Button(Panel, "Bearbeiten"));
			Sync();
			// Bearbeiten on another account's record leaves the count field disabled.
			assertFalse(((javax.swing.JTextField)Get(Panel, "txtArtAnzahl")).isEnabled());
			Click(Button(Panel, "Arteingabe übernehmen"));
			Sync();
			Type(Panel, "txtUsrKommentar", "Bitte Art prüfen");
			Click(Button(Panel, "Speichern"));
			assertEquals("Fundort gespeichert.\n", Answer("OK"));
			CZalraTro.Fundort Fuo = (CZalraTro.Fundort)Schmidt.Module.SelectLibellenFundort("1").Fundort;
			// Saving prefixes the note with the writer's name and today's date, while the place
			// and the owner's ID stay unchanged.
			assertEquals("Hinweis Karl Schmidt (" + new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()) + "): Bitte Art prüfen", Fuo.Kommentar);
			assertEquals("Am Weiher", Fuo.Ort);
			assertEquals("4711", Fuo.UserID);
		}
		finally
		{
			Schmidt.CloseWindows();
		}
	}

	@Test
	public void DetailsOfAnUnknownIdGiveTheMessage() throws Exception
	{
		Object[] Row = new Object[12];
		// Index 10 of a query-list row carries the Fundort ID; 99 does not exist, which yields two
		// messages one after the other.
		Row[10] = "99";
		Later(() -> Fix.Module.onShowDetails(Row));
		assertEquals("SelectLibellenFundort: Der Fundort 99 ist nicht vorhanden.\n", Answer("OK"));
		assertEquals("Der Sachdatensatz zu diesem Libellen Fundort ist nicht auffindbar.\n", Answer("OK"));
	}

	@Test
	public void FreeAddressNeedsAValidAddressAndGoesToMailto() throws Exception
	{
		Fix.Choose("Nachricht senden...");
		JDialog Dlg = WaitModal();
		AbstractButton Senden = Button(Dlg, "Senden");
		assertFalse(Button(Dlg, "Besitzer des geöffneten Fundortes").isEnabled());
		Click(Button(Dlg, "Freier E-Mail Adressat"));
		Sync();
		assertFalse(Senden.isEnabled());
		// An address without a dot in its domain keeps Senden disabled, and adding one enables it.
		Type(Dlg, "AdrText", "jemand@example");
		assertFalse(Senden.isEnabled());
		Type(Dlg, "AdrText", "jemand@example.org");
		assertTrue(Senden.isEnabled());
		Type(Dlg, "MailText", "Treffen am Teich");
		Click(Senden);
		Idle();
		// A free address is sent as a percent-encoded mailto link through ShowUrl rather than
		// through the portal, so no outbox file is written.
		assertEquals(java.util.List.of("mailto:jemand%40example.org?subject=Libellen%20Modul&body=Treffen%20am%20Teich"), Fix.Shown);
		assertFalse(Fix.Portal.Outbox.exists());
	}
}
