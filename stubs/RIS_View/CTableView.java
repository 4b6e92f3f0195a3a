// Stand-in for the host program's API (RIS_View): the host's table with sortable columns.
package RIS_View;

import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class CTableView extends JTable
{
	public CTableView(int Rows, int Cols)
	{
		super(new DefaultTableModel(Rows, Cols));
		setAutoCreateRowSorter(true);
	}

	public void SetColumnInfo(int Col, String Title, int Width)
	{
		TableColumn Column = getColumnModel().getColumn(Col);
		Column.setHeaderValue(Title);
		Column.setPreferredWidth(Width);
		if (getTableHeader() != null)
			getTableHeader().repaint();
	}

	// appends the rows to the table's model
	public void AddData(Object[][] Rows)
	{
		DefaultTableModel Model = (DefaultTableModel)getModel();
		for (Object[] Row : Rows)
			Model.addRow(Row);
	}

	// removes the given view rows
	public void RemoveRows(int[] ViewRows)
	{
		DefaultTableModel Model = (DefaultTableModel)getModel();
		int[] ModelRows = new int[ViewRows.length];
		for (int idx = 0; idx < ViewRows.length; idx++)
			ModelRows[idx] = convertRowIndexToModel(ViewRows[idx]);
		Arrays.sort(ModelRows);
		for (int idx = ModelRows.length - 1; idx >= 0; idx--)
			Model.removeRow(ModelRows[idx]);
	}
}
