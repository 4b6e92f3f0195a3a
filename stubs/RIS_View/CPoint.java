// Stand-in for the host program's API (RIS_View): a point in map coordinates.
package RIS_View;

public class CPoint
{
	public double PosX = 0;
	public double PosY = 0;

	public CPoint(double PosX, double PosY)
	{
		this.PosX = PosX;
		this.PosY = PosY;
	}
}
