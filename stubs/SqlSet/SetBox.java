// Stand-in for the host's SQL access (SqlSet): the rows of a query, one Object[] per row.
package SqlSet;

public class SetBox
{
	public Object[][] Set = null;
}
