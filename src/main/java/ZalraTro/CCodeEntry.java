/*
 * Sortable entry for lists and combo boxes. When the TextAlias box holds the Boolean.TRUE
 * constant, Alias is used as both the displayed label and the sort key; otherwise Text is used. A
 * Gesperrt entry shows " !" after its label.
 */
package ZalraTro;

public class CCodeEntry implements Comparable
{
	protected int Index				= -1;
	protected Object Code			= null;
	protected boolean Gesperrt		= false;
	protected String Text    		= "";
	protected String Alias			= "";
    protected BoolBox TextAlias    	= null;

	public CCodeEntry()
	{
	}

    @Override
	public String toString()
	{
		String Title=Text;
		if(TextAlias!=null && TextAlias.Value==Boolean.TRUE)
			Title=Alias;
		if(Gesperrt)
			Title+=" !";
		return Title;
	}

    @Override
	public int compareTo(final Object Other)
	{
		if(null==Other)
			return 1;
		// The switch is decided by this entry's box alone, and Other must be a CCodeEntry. Any
		// other type throws ClassCastException.
		if(TextAlias!=null && TextAlias.Value==Boolean.TRUE)
			return Alias.compareTo(((CCodeEntry)Other).Alias);
		else
			return Text.compareTo(((CCodeEntry)Other).Text);
	}

	class BoolBox
	{
		Boolean Value=null;

		public BoolBox(Boolean BoolObj)
		{
			Value=BoolObj;
		}
	}
}
