// Stand-in for the host's SQL access (SqlSet), written from the calls of the module ZalraTro.
// The host stand-in RIS_View.CModuleHost implements it on JDBC (H2).
package SqlSet;

public interface ISqlSet
{
	// Runs the query Sql on the database Connect and puts its rows into Result.Set; returns null
	// on success, else the error text.
	public String sqlSelect(String Connect, String Sql, SetBox Result);
}
