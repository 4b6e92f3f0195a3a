/*
 * Tests the mapping panel's rules against a fresh fixture for the account "meier", which Start
 * builds and Stop closes around each test. Check runs a rule through Later and waits with Sync. If
 * a modal dialog then shows, Check answers it with OK, requires the rule to have returned false
 * and returns the dialog's trimmed text; otherwise it requires true and returns "". Most tests
 * fill a record one field at a time, so each assertion reaches the next warning in the rule order.
 * Others drive the panel's controls and read the result back from the active LibelleArt or from
 * MakeLibelleOrt.
 */
package ZalraTro;

import static ZalraTro.CFixture.*;
import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The rules of the mapping panel: dates, the checks before saving, the input filters, "editiert"
public class PanelRulesTest
{
	/**
	 * Set anew by Start before each test, so no state from one test carries into the next.
	 */
	CFixture Fix = null;
	CLibellePanel Panel = null;

	@Before
	public void Start() throws Exception
	{
		Fix = new CFixture("meier");
		Panel = Fix.OpenMapping();
	}

	@After
	public void Stop() throws Exception
	{
		// Runs after every test, including failed ones, so the next test starts with no windows
		// from this one.
		Fix.Close();
	}

	// runs a check; its warning, or "" when it passed
	String Check(CFixture.Call<Boolean> Rule) throws Exception
	{
		// A lambda cannot assign a local, so the rule's result goes through this holder.
		AtomicBoolean Passed = new AtomicBoolean();
		// Rule.Run may throw checked exceptions; they are rethrown unchecked from inside the
		// lambda.
		Later(() -> { try { Passed.set(Rule.Run()); } catch (Exception ex) { throw new IllegalStateException(ex); } });
		Sync();
		// No dialog after Sync means the rule passed silently, so it must have returned true.
		if (!ModalShowing())
		{
			assertTrue(Passed.get());
			return "";
		}
		// Passed is read only after the dialog is answered, because the rule cannot return while
		// its modal warning is open.
		String Text = Answer("OK");
		assertFalse(Passed.get());
		return Text.trim();
	}

	// a new Fundort with a new, empty record in the detail tab
	void NewRecord() throws Exception
	{
		// The map click is followed by one dialog, which is dismissed with OK before "Neu" adds
		// the empty record.
		Fix.ClickMap(300, 150);
		Answer("OK");
		Click(Button(Panel, "Neu"));
		Sync();
	}

	CCodeEntry Code(String Table, String Code)
	{
		// Gives the entry of a code table for a code; the tests use it to set a record's coded
		// fields.
		return Fix.Module.FindCodeEntry(Table, Code);
	}

	@Test
	public void CheckDateNormalisesValidDatesOnly()
	{
		// A date without a time gets midnight appended.
		assertEquals("05.06.2021 00:00:00", Panel.CheckDate("05.06.2021"));
		assertEquals("05.06.2021 12:30:00", Panel.CheckDate("05.06.2021 12:30:00"));
		// 31 February gives null; it is not rolled over into March.
		assertNull(Panel.CheckDate("31.02.2021"));
		assertNull(Panel.CheckDate("05.06.20"));
		// The blank input mask gives "", not null, so an empty field is told apart from an invalid
		// date.
		assertEquals("", Panel.CheckDate("  .  .    "));
	}

	@Test
	public void CheckSingleArtWarnsInItsOrder() throws Exception
	{
		CZalraTro.LibelleArt Art = Fix.Module.new LibelleArt();
		// A new LibelleArt has every field empty, so the date is warned about first; each later
		// step fills only the field just warned about.
		assertEquals("Das Beobachtungsdatum darf nicht leer sein.", Check(() -> Panel.CheckSingleArt(Art, -1)));
		Art.DateBeob = "01.05.2021 00:00:00";
		assertEquals("Der Artname darf nicht leer sein.", Check(() -> Panel.CheckSingleArt(Art, -1)));
		Art.Artname = Code("art", "1006");
		assertEquals("Die Anzahl darf nicht leer sein.", Check(() -> Panel.CheckSingleArt(Art, -1)));
		Art.Anzahl = 0;
		assertEquals("Die Anzahl muss positiv sein.", Check(() -> Panel.CheckSingleArt(Art, -1)));
		Art.Anzahl = 4;
		Art.Male = 3;
		Art.Female = 2;
		// 3 males + 2 females = 5 exceeds the count of 4; with Female 1 the sum equals 4, which is
		// allowed.
		assertEquals("Die Anzahl darf nicht kleiner als männl. + weibl. sein.", Check(() -> Panel.CheckSingleArt(Art, -1)));
		Art.Female = 1;
		assertEquals("Das Entwicklungsstadium darf nicht leer sein.", Check(() -> Panel.CheckSingleArt(Art, -1)));
		Art.Stadium = Code("stadium", "L");
		assertEquals("Das Verhalten darf nicht leer sein.", Check(() -> Panel.CheckSingleArt(Art, -1)));
		Art.Verhalten = Code("verhalten", "EI");
		assertEquals("Die Methodik darf nicht leer sein.", Check(() -> Panel.CheckSingleArt(Art, -1)));
		Art.Methodik = Code("nachweis", "EX");
		assertEquals("Der Status darf nicht leer sein.", Check(() -> Panel.CheckSingleArt(Art, -1)));
		// The record passes once AskNr is set, with Status still unset.
		Art.AskNr = "7131-0042";
		assertEquals("", Check(() -> Panel.CheckSingleArt(Art, -1)));
	}

	@Test
	public void StatusXXAndYYNeedNoPositiveCount() throws Exception
	{
		CZalraTro.LibelleArt Art = Fix.Module.new LibelleArt();
		Art.DateBeob = "01.05.2021 00:00:00";
		Art.Artname = Code("art", "1006");
		Art.Stadium = Code("stadium", "I");
		Art.Verhalten = Code("verhalten", "FL");
		Art.Methodik = Code("nachweis", "SI");
		for (String Status : new String[] { "XX", "YY" })
		{
			// For both codes, a null count and a zero count each pass.
			Art.Status = Code("status", Status);
			Art.Anzahl = null;
			assertEquals("", Check(() -> Panel.CheckSingleArt(Art, -1)));
			Art.Anzahl = 0;
			assertEquals("", Check(() -> Panel.CheckSingleArt(Art, -1)));
			// still no more males and females than counted
			Art.Male = 1;
			// Anzahl is 0 from the step above, so one male already exceeds it.
			assertEquals("Die Anzahl darf nicht kleiner als männl. + weibl. sein.", Check(() -> Panel.CheckSingleArt(Art, -1)));
			// Reset so the next status code starts from the same record.
			Art.Male = null;
		}
		Art.Status = Code("status", "G");
		// Anzahl is still 0, so under status G the positive-count rule applies again.
		assertEquals("Die Anzahl muss positiv sein.", Check(() -> Panel.CheckSingleArt(Art, -1)));
	}

	@Test
	public void CheckAllConstraintsChecksRecordsThenLebensraumOrtAndRecordCount() throws Exception
	{
		NewRecord();
		Type(Panel, "txtArtBeobDate", "01.05.2021");
		// leaving the detail tab needs a complete record
		Click(Button(Panel, "Arteingabe übernehmen"));
		// The button shows its warning directly, so the dialog is answered here without Check.
		assertEquals("Der Artname darf nicht leer sein.", Answer("OK").trim());
		Click(Button(Panel, "Arteingabe verwerfen"));
		Idle();
		// With the record discarded, the first warning comes from the Fundort level.
		assertEquals("Der Lebensraum darf nicht leer sein.", Check(() -> Panel.CheckAllConstraints()));
		// Setting the AskNr clears the Lebensraum warning; the next assertion expects the
		// Ortsbeschreibung warning instead.
		OnEdt(() -> { ((JTextField)Get(Panel, "txtFuoAskNr")).setText("7131-0042"); return null; });
		assertEquals("Die Ortsbeschreibung darf nicht leer sein.", Check(() -> Panel.CheckAllConstraints()));
		Type(Panel, "txtFuoOrt", "Am Weiher");
		// After the discard the Fundort has no records left.
		assertEquals("Es darf keinen Fundort ohne Arten geben.", Check(() -> Panel.CheckAllConstraints()));
		// an incomplete record is shown in the detail tab with its warning
		Click(Button(Panel, "Neu"));
		Sync();
		JTabbedPane Tabs = Get(Panel, "ArtTabbedPane");
		// Runs through Later because leaving the tab raises a modal warning, which is answered on
		// the next line.
		Later(() -> Tabs.setSelectedIndex(0));
		assertEquals("Das Beobachtungsdatum darf nicht leer sein.", Answer("OK").trim());
		assertEquals("Das Beobachtungsdatum darf nicht leer sein.", Check(() -> Panel.CheckAllConstraints()));
		// CheckAllConstraints has switched back to tab 1, which holds the incomplete record.
		assertEquals(1, Tabs.getSelectedIndex());
		FillRecord(Panel, "02.05.2021", "Zwerglibelle !", "1");
		assertEquals("", Check(() -> Panel.CheckAllConstraints()));
	}

	@Test
	public void DatePickerFillsTheObservationDate() throws Exception
	{
		NewRecord();
		// a click on a day in the middle of the picker's month
		org.jdatepicker.impl.JDatePickerImpl Picker = Get(Panel, "ArtDatePicker");
		OnEdt(() -> {
			// Looks through the picker's month panel for its day table.
			for (java.awt.Component Days : Components((java.awt.Container)Picker.getJDateInstantPanel()))
				if (Days instanceof javax.swing.JTable)
				{
					((javax.swing.JTable)Days).changeSelection(2, 3, false, false);
					Days.dispatchEvent(new MouseEvent(Days, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
				}
			return null;
		});
		Sync();
		// The expected day is read from the picker's model, so the test does not depend on the
		// current month.
		String Day = new java.text.SimpleDateFormat("dd.MM.yyyy").format(Picker.getModel().getValue());
		assertEquals(Day, ((JTextField)Get(Panel, "txtArtBeobDate")).getText());
		assertEquals(Day + " 00:00:00", Panel.GetActiveLibelleArt().DateBeob);
	}

	@Test
	public void CountFieldsTakeFourDigitsAndCommentsTheirLength() throws Exception
	{
		NewRecord();
		JTextField Anzahl = Get(Panel, "txtArtAnzahl");
		Type(Panel, "txtArtAnzahl", "12");
		// Inserting "3a456" after "12" drops the letter and stops at four digits: "12" + "3456"
		// gives "1234".
		OnEdt(() -> { Anzahl.getDocument().insertString(2, "3a456", null); return null; });
		Sync();
		assertEquals("1234", Anzahl.getText());
		assertEquals(1234, Panel.GetActiveLibelleArt().Anzahl.intValue());
		Type(Panel, "txtArtAnzahl", "x");
		// Typing a single non-digit leaves the field empty, and the record's Anzahl becomes null
		// rather than 0.
		assertEquals("", Anzahl.getText());
		assertNull(Panel.GetActiveLibelleArt().Anzahl);
		Type(Panel, "txtArtKommentar", "k".repeat(8000));
		// 8000 typed characters leave 7998 in the record's comment.
		assertEquals(7998, Panel.GetActiveLibelleArt().Kommentar.length());
	}

	@Test
	public void EditiertMarksOwnChangedRecordsOnly() throws Exception
	{
		Fix.LoadedFundort(Panel);
		// A freshly loaded record has no Editiert mark.
		assertNull(((CZalraTro.LibelleArt)OnEdt(() -> Panel.MakeLibelleOrt()).ArtenList.get(0)).Editiert);
		// the approval box alone does not mark one's own record
		OnEdt(() -> { Panel.GetActiveLibelleArt().LfuOK = true; return null; });
		assertNull(((CZalraTro.LibelleArt)OnEdt(() -> Panel.MakeLibelleOrt()).ArtenList.get(0)).Editiert);
		Click(Button(Panel, "Bearbeiten"));
		Sync();
		Pick(Panel, "comboStadium", "Larve");
		Click(Button(Panel, "Arteingabe übernehmen"));
		Sync();
		// A record taken over after a change through "Bearbeiten" is marked "ja".
		assertEquals("ja", ((CZalraTro.LibelleArt)OnEdt(() -> Panel.MakeLibelleOrt()).ArtenList.get(0)).Editiert);
	}

	@Test
	public void NoteOnAnotherPersonsFundortIsLimitedToTheRoomLeft() throws Exception
	{
		Fix.LoadedFundort(Panel);
		Type(Panel, "txtFuoKommentar", "b".repeat(100));
		Click(Button(Panel, "Speichern"));
		Answer("OK");
		// Meier's windows are closed before the second person opens the mapping.
		Fix.CloseWindows();
		// The second fixture uses the same Fix.Portal, so it sees the Fundort that meier saved.
		CFixture Schmidt = new CFixture("schmidt", Fix.Portal);
		try
		{
			CLibellePanel Other = Schmidt.OpenMapping();
			Schmidt.Load(300, 150);
			Type(Other, "txtUsrKommentar", "n".repeat(8000));
			// 7998 less the comment, "Karl", "Schmidt" and 28
			assertEquals(7998 - 100 - 4 - 7 - 28, ((JTextArea)Get(Other, "txtUsrKommentar")).getText().length());
		}
		finally
		{
			// Closes the second fixture's windows even when the assertion fails.
			Schmidt.CloseWindows();
		}
	}
}
