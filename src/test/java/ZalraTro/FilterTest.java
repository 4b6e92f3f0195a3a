package ZalraTro;

import static org.junit.Assert.assertEquals;

import javax.swing.JCheckBoxMenuItem;

import org.junit.Test;

// ComplexFilter and its single filters: the layer filter getFilter hands to the host
public class FilterTest
{
	@Test
	public void JoinsNonEmptyPartsWithTheirOwnOperands()
	{
		ComplexFilter Filters = new ComplexFilter();
		Filters.AddSingleFilter("a", new SimpleFilter(ComplexFilter.Op_Or, "A = 1"));
		Filters.AddSingleFilter("empty", new SimpleFilter(ComplexFilter.Op_Or, ""));
		Filters.AddSingleFilter("b", new SimpleFilter(ComplexFilter.Op_Or, "(B = 2)"));
		Filters.AddSingleFilter("c", new SimpleFilter(ComplexFilter.Op_And, "C = 3"));
		// the first part's operand is not used, empty parts are left out
		assertEquals("((A = 1) or (B = 2) and (C = 3))", Filters.GetFilter());
		Filters.SetSingleFilter("b", "");
		Filters.SetSingleFilter("c", "");
		// one part alone gets no outer parentheses
		assertEquals("(A = 1)", Filters.GetFilter());
		// null leaves a filter as it was
		Filters.SetSingleFilter("a", null);
		assertEquals("(A = 1)", Filters.GetFilter());
	}

	@Test
	public void MenuPartsCountOnlyWhileChecked()
	{
		JCheckBoxMenuItem OwnerItem = new JCheckBoxMenuItem();
		JCheckBoxMenuItem CheckItem = new JCheckBoxMenuItem();
		ComplexFilter Filters = new ComplexFilter();
		Filters.AddSingleFilter("OwnerFilter", new OwnerFilter("PERSONEN_ID_ART = '4711'", OwnerItem));
		Filters.AddSingleFilter("OwnerFilter", new CheckFilter("ABNAHME_LFU_ART = 0", CheckItem));
		assertEquals("", Filters.GetFilter());
		CheckItem.setSelected(true);
		assertEquals("(ABNAHME_LFU_ART = 0)", Filters.GetFilter());
		OwnerItem.setSelected(true);
		assertEquals("((PERSONEN_ID_ART = '4711') and (ABNAHME_LFU_ART = 0))", Filters.GetFilter());
		// a menu part keeps its text; SetFilter does not change it
		Filters.SetSingleFilter("OwnerFilter", "X = 1");
		assertEquals("((PERSONEN_ID_ART = '4711') and (ABNAHME_LFU_ART = 0))", Filters.GetFilter());
	}
}
