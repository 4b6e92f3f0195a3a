/*
 * Combo box that always works on a MainDefaultComboBoxModel. Any other model given to setModel is
 * copied element by element into a new MainDefaultComboBoxModel. Reading and setting the selected
 * index go straight to that model's own index rather than JComboBox's item lookup.
 * setSelectedItemIgnoreCase picks the first matching entry or clears the selection. Each valid
 * index selection also scrolls the popup list so that row comes into view.
 */
package ZalraTro;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.ListUI;
import javax.swing.plaf.basic.BasicComboPopup;

public class CComboBox extends JComboBox
{
	public CComboBox()
	{
		super(new MainDefaultComboBoxModel());
	}
	public CComboBox(final Object[] items)
	{
		super(new MainDefaultComboBoxModel(items) );
	}
	public CComboBox(final Vector<Object> items)
	{
		super(new MainDefaultComboBoxModel(items) );
	}
	/**
	 * JComboBox's constructor installs the model through setModel, so a plain model is copied by
	 * the override below here as well.
	 */
	public CComboBox(final ComboBoxModel aModel)
	{
		super(aModel);
	}
	public CComboBox(final MainDefaultComboBoxModel aModel)
	{
		super(aModel);
	}
	/**
	 * Strings match on toString ignoring case, so "abc" selects an entry shown as "ABC". Other
	 * Comparable items match by equals. Null, a non-Comparable item or no match clears the
	 * selection with index -1.
	 */
	public void setSelectedItemIgnoreCase(final Object item)
	{
		final MainDefaultComboBoxModel model = getMainDefaultComboBoxModel();
		final int itemCount = model.getSize();

		if(item!=null)
		{
			if(item instanceof Comparable)
			{
				boolean inCombo=false;
				// The loop stops at the first hit, so with duplicates the lowest index wins.
				for(int i = 0 ; i < itemCount ; i++)
				{
					if(item instanceof String)
					{
						if(item.toString().equalsIgnoreCase (model.getElementAt(i).toString()))
						{
							setSelectedIndex(i);
							inCombo=true;
							break;
						}
					}
					else
					{
						if(item.equals(model.getElementAt(i)))
						{
							setSelectedIndex(i);
							inCombo=true;
							break;
						}
					}
				}
				if(!inCombo)
					setSelectedIndex(-1);
				return;
			}
			setSelectedIndex(-1);
		}
		else
			setSelectedIndex(-1);
	}

	@Override
	public void setModel(final ComboBoxModel aModel)
	{
		if (aModel instanceof MainDefaultComboBoxModel)
			super.setModel(aModel);
		else
		{
			// Copies the elements in their order into a fresh vector, so the new model holds the
			// same items.
			final Vector<Object> DataVector = new Vector<Object>(aModel.getSize());
			for(int idx=0, len=aModel.getSize(); idx<len; idx++)
				DataVector.add(aModel.getElementAt(idx));
			super.setModel(new MainDefaultComboBoxModel(DataVector));
		}
	}

	public MainDefaultComboBoxModel getMainDefaultComboBoxModel()
	{
		return (MainDefaultComboBoxModel)dataModel;
	}

	@Override
	public void setSelectedIndex(final int anIndex)
	{
		// Index -1 means "no selection" and is routed to setSelectedItem(null). Anything below -1
		// or at or past the size throws.
		final int size = dataModel.getSize();

		if (anIndex == -1)
			setSelectedItem(null);
		else if ( anIndex < -1 || anIndex >= size )
			throw new IllegalArgumentException("setSelectedIndex: " + anIndex + " out of bounds");
		else
		{
			final int oldIndex = ((MainDefaultComboBoxModel)dataModel).getSelectedIndex();
			final Object oldItem = ((MainDefaultComboBoxModel)dataModel).getSelectedItem();
			((MainDefaultComboBoxModel)dataModel).setSelectedIndex(anIndex);
			final Object newItem = ((MainDefaultComboBoxModel)dataModel).getSelectedItem();
			// If the previously selected item equals the new one but sits at another index (a
			// duplicate entry), selectedItemChanged is called here so item listeners are still
			// notified.
			if( oldItem!= null && newItem!=null && oldIndex != anIndex && oldItem.equals(newItem) )
				selectedItemChanged();
			scrollToVisible(anIndex);
		}
	}

	protected void scrollToVisible(final int Index)
	{
		// Expects the combo's first accessible child to be a BasicComboPopup; another popup type
		// throws ClassCastException.
		final BasicComboPopup popup = (BasicComboPopup)getAccessibleContext().getAccessibleChild(0);
		final JList list = popup.getList();
		final ListUI ui = list.getUI();
		if (ui!=null)
		{
			final Insets ins = popup.getInsets();
			final int WndHeight = popup.getSize().height - ins.top - ins.bottom;

			final Rectangle rect = ui.getCellBounds(list, Index, Index);
			// Shifts the cell rectangle down by the visible height minus one row. For a row below
			// the view with y=200, height 20 and visible height 100, the rectangle becomes
			// 280–300. Bringing that into view shows 200–300, which puts the row at the top of the
			// list.
			rect.setLocation(0,rect.y+WndHeight-rect.height);
			list.scrollRectToVisible(rect);
		}
	}

	@Override
	public int getSelectedIndex()
	{
		return ((MainDefaultComboBoxModel)dataModel).getSelectedIndex();
	}
}
