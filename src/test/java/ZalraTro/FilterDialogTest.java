/*
 * Drives the "Auswertungen" dialog through the module's menu and reads back the filter text each
 * field writes into the module's DynamicFilter. It then checks the combined layer filter that
 * getFilter returns after the dialog is confirmed or closed. Each test gets its own portal and
 * host through CFixture.Run, which closes both afterwards.
 */
package ZalraTro;

import static ZalraTro.CFixture.*;
import static org.junit.Assert.*;

import java.awt.event.WindowEvent;

import javax.swing.JDialog;

import org.junit.Test;

// The rules of "Auswertungen": dates, locked species, Zurücksetzen, closing without OK
public class FilterDialogTest
{
	static JDialog Open(CFixture Fix) throws Exception
	{
		Fix.Choose("Auswertungen");
		return WaitModal();
	}

	static String Filter(CFixture Fix, String Name)
	{
		return Fix.Module.DynamicFilter.GetSingleFilter(Name).GetFilter();
	}

	@Test
	public void InvalidDatesSetNoFilterAndBlankClearsIt() throws Exception
	{
		CFixture.Run("meier", Fix -> {
			JDialog Dlg = Open(Fix);
			// An impossible date leaves the from-filter empty; a valid one is written in
			// year/month/day order.
			Type(Dlg, "txtDateFrom", "31.02.2021");
			assertEquals("", Filter(Fix, "FromFilter"));
			Type(Dlg, "txtDateFrom", "28.02.2021");
			assertEquals("(DATUM_BEOBACHTUNG_ART >= '2021/02/28')", Filter(Fix, "FromFilter"));
			Type(Dlg, "txtDateFrom", "");
			assertEquals("", Filter(Fix, "FromFilter"));
			Click(Button(Dlg, "OK"));
			Idle();
		});
	}

	@Test
	public void LockedSpeciesWithoutTheRightShowsOwnRecordsOnly() throws Exception
	{
		CFixture.Run("meier", Fix -> {
			JDialog Dlg = Open(Fix);
			Pick(Dlg, "comboLibelArt", "Zwerglibelle !");
			// Picking a locked species (its entry carries the mark) restricts to the signed-in
			// account's ID for an account without the right, and OK then shows a notice before
			// closing.
			assertEquals("(ARTENCODE_ART = '1010' and PERSONEN_ID_ART = '4711')", Filter(Fix, "ArtFilter"));
			Click(Button(Dlg, "OK"));
			assertTrue(Answer("OK").startsWith("Fundorte gesperrter Arten ( !) können nur angezeigt werden,"));
			Idle();
			assertEquals("(ARTENCODE_ART = '1010' and PERSONEN_ID_ART = '4711')", Fix.Module.getFilter(0, null, null, null));
			// Zurücksetzen clears dates and species
			Open(Fix);
			Type(Dlg, "txtDateTo", "31.05.2021");
			Click(Button(Dlg, "Zurücksetzen"));
			Sync();
			assertEquals("", Filter(Fix, "ToFilter") + Filter(Fix, "ArtFilter"));
			// closing without OK resets what was chosen
			Pick(Dlg, "comboLibelArt", "Plattbauch");
			Later(() -> Dlg.dispatchEvent(new WindowEvent(Dlg, WindowEvent.WINDOW_CLOSING)));
			Idle();
			assertEquals("", Fix.Module.getFilter(0, null, null, null));
		});
	}

	@Test
	public void ControllerSeesAllRecordsOfALockedSpecies() throws Exception
	{
		// A second account, expected here to hold the right, gets a species-only filter without
		// the ID part.
		CFixture.Run("huber", Fix -> {
			JDialog Dlg = Open(Fix);
			Pick(Dlg, "comboLibelArt", "Zwerglibelle !");
			Click(Button(Dlg, "OK"));
			Idle();
			assertEquals("(ARTENCODE_ART = '1010')", Fix.Module.getFilter(0, null, null, null));
		});
	}
}
