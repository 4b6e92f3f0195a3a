/*
 * Tool entry registered with the host under a GUID. The host identifies it through hasID and
 * getToolID and queries its cursor. Deselection and typed keys are passed on to CZalraTro, and
 * cursor changes are reported back through updateCursor.
 */
package ZalraTro;

import RIS_View.IExternTool;

import java.awt.Cursor;
import java.awt.event.KeyEvent;

/**
 * Tool entry that passes deselection and typed keys on to CZalraTro.
 */
public class CLibelleTool implements IExternTool
{
	private CZalraTro ZalraTro = null;

	private String GUID = null;

	private Cursor ToolCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	public CLibelleTool(CZalraTro ModDigi, String GUID, Cursor MouseCursor)
	{
		this.ZalraTro = ModDigi;
		this.GUID = GUID;
		// instanceof is false for null, so a null cursor keeps the default arrow.
		if (MouseCursor instanceof Cursor)
			this.ToolCursor = MouseCursor;
	}

	/**
	 * The match ignores case; a null ID would throw.
	 */
	public boolean hasID(String ID)			{ return (ID.compareToIgnoreCase(GUID) == 0); }

	public String getToolID()				{ return GUID; }

	public Cursor getToolCursor()			{ return ToolCursor; }

	public void setToolCursor(Cursor ToolCursor)
	{
		// Compared by reference; the host is told to refresh only when a different cursor object
		// is set.
		if (this.ToolCursor != ToolCursor)
		{
			this.ToolCursor = ToolCursor;
			ZalraTro.GetMod().updateCursor(this);
		}
	}

	public void setDeselected(String NewActiveToolID)
	{ ZalraTro.SetToolDeselected(NewActiveToolID); }

	public void onKeyTyped(KeyEvent e)
	{ ZalraTro.OnToolKeyTyped(this, e); }

} // CLibelleTool
