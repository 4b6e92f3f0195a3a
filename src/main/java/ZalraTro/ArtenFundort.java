/*
 * Holds one Fundort object together with an ArtenList that starts empty.
 */
package ZalraTro;

import java.util.ArrayList;

public class ArtenFundort
{
	public Object Fundort	= null;
	public ArrayList ArtenList	= null;

	public ArtenFundort()
	{
		ArtenList	= new ArrayList();
	}
}
