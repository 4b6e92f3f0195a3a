// Stand-in for the host program's API (RIS_View): the signed-in user and his rights.
// Written from the calls of the module ZalraTro; the real host cannot be had.
package RIS_View;

public interface ISecurity
{
	public boolean CheckUserRight(String Right);

	public String getUsername();

	public String getPassword();
}
