package ZalraTro;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * DefaultComboBoxModel that also keeps the selected index, so that of several equal items the one
 * chosen by index stays selected.
 */
public class MainDefaultComboBoxModel extends DefaultComboBoxModel<Object>
{
	private int SelectedIndex = -1;

	public MainDefaultComboBoxModel()
	{
		super();
	}

	public MainDefaultComboBoxModel(final Object[] items)
	{
		super(items);
	}

	public MainDefaultComboBoxModel(final Vector<Object> items)
	{
		super(items);
	}

	/**
	 * The first element equal to the item becomes the selected index, -1 when there is none.
	 */
	@Override
	public void setSelectedItem(final Object anObject)
	{
		SelectedIndex = getIndexOf(anObject);
		super.setSelectedItem(anObject);
	}

	/**
	 * -1 clears the selection.
	 */
	public void setSelectedIndex(final int anIndex)
	{
		final Object Item = (anIndex < 0) ? null : getElementAt(anIndex);
		SelectedIndex = (Item == null) ? -1 : anIndex;
		super.setSelectedItem(Item);
	}

	/**
	 * The kept index stands while it still holds the selected item, e.g. after elements were
	 * removed it moves to the first equal element.
	 */
	public int getSelectedIndex()
	{
		final Object Item = getSelectedItem();
		if(Item == null)
			return -1;
		if(SelectedIndex >= 0 && SelectedIndex < getSize() && Item.equals(getElementAt(SelectedIndex)))
			return SelectedIndex;
		return getIndexOf(Item);
	}
}
