// Stand-in for the host program's API (RIS_View): a map tool a module hands to the host.
// Written from the calls of the module ZalraTro; the real host cannot be had.
package RIS_View;

import java.awt.Cursor;
import java.awt.event.KeyEvent;

public interface IExternTool
{
	public boolean hasID(String ID);

	public String getToolID();

	public Cursor getToolCursor();

	public void setToolCursor(Cursor ToolCursor);

	// another tool (its ID, or null for none) has become the host's active tool
	public void setDeselected(String NewActiveToolID);

	public void onKeyTyped(KeyEvent e);
}
