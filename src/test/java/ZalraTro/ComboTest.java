/*
 * Checks two things without loading the module: how a code entry renders and sorts, and how
 * CComboBox on a MainDefaultComboBoxModel keeps the chosen one of several equal items. The combo
 * test builds Swing components, so it runs on the event dispatch thread through OnEdt.
 */
package ZalraTro;

import static ZalraTro.CFixture.OnEdt;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import org.junit.Test;

// CCodeEntry's text, and CComboBox with MainDefaultComboBoxModel keeping the selected index
public class ComboTest
{
	@Test
	public void CodeEntryShowsTextOrAliasAndTheLockedMark()
	{
		CCodeEntry Entry = new CCodeEntry();
		Entry.Text = "Nehalennia speciosa";
		Entry.Alias = "Zwerglibelle";
		assertEquals("Nehalennia speciosa", Entry.toString());
		// toString shows the alias only after TextAlias is switched on, and the locked flag adds
		// the trailing mark.
		Entry.TextAlias = Entry.new BoolBox(true);
		Entry.Gesperrt = true;
		assertEquals("Zwerglibelle !", Entry.toString());
		CCodeEntry Other = new CCodeEntry();
		Other.Text = "Aeshna cyanea";
		Other.Alias = "Blaugrüne Mosaikjungfer";
		// Z sorts after B and N sorts after A, so the entry comes after the other one whether the
		// aliases or the texts are compared, as the next check confirms.
		assertTrue(Entry.compareTo(Other) > 0);
		Entry.TextAlias.Value = false;
		assertTrue(Entry.compareTo(Other) > 0);
		assertEquals(1, Entry.compareTo(null));
	}

	@Test
	public void ComboKeepsTheIndexOfEqualItemsAndMinusOneClears() throws Exception
	{
		OnEdt(() -> {
			CComboBox Combo = new CComboBox(new Object[] { "Moor", "Teich", "Moor" });
			List<Integer> Changes = new ArrayList<Integer>();
			Combo.addItemListener(e -> Changes.add(e.getStateChange()));
			Combo.setSelectedIndex(2);
			assertEquals(2, Combo.getSelectedIndex());
			// listeners learn of the move to the equal item
			assertEquals(2, Changes.size());
			Combo.setSelectedItem("Moor");
			assertEquals(2, Combo.getSelectedIndex());
			Combo.setSelectedIndex(1);
			Combo.setSelectedItem("Moor");
			// setSelectedItem looks the item up with getIndexOf, which finds the first equal
			// element, so the index becomes 0 rather than the 2 chosen before Teich.
			assertEquals(0, Combo.getSelectedIndex());
			Combo.setSelectedIndex(-1);
			assertNull(Combo.getSelectedItem());
			assertEquals(-1, Combo.getSelectedIndex());
			Combo.setSelectedItemIgnoreCase("TEICH");
			assertEquals(1, Combo.getSelectedIndex());
			Combo.setSelectedItemIgnoreCase("See");
			assertEquals(-1, Combo.getSelectedIndex());
			// another model is copied into a MainDefaultComboBoxModel
			Combo.setModel(new DefaultComboBoxModel<Object>(new Object[] { "A", "B" }));
			assertEquals("B", Combo.getMainDefaultComboBoxModel().getElementAt(1));
			assertEquals(0, Combo.getSelectedIndex());
			return null;
		});
	}
}
