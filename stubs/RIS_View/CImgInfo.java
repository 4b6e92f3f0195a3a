// Stand-in for the host program's API (RIS_View): the map image's geometry, window pixels to map
// coordinates. The host sets the shown extent; MapPaintEvent.t is the inverse of WndXGeo/WndYGeo.
package RIS_View;

import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CImgInfo
{
	public DecimalFormat FormatD3 = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.GERMANY));

	private double XMin = 0;
	private double YMax = 0;
	private double Scale = 1; // pixels per map unit

	// the map's left and top edge in map coordinates and its scale
	void SetView(double XMin, double YMax, double Scale)
	{
		this.XMin = XMin;
		this.YMax = YMax;
		this.Scale = Scale;
	}

	AffineTransform GetTransform()
	{
		return new AffineTransform(Scale, 0, 0, -Scale, -XMin * Scale, YMax * Scale);
	}

	public double WndXGeo(int WndX)
	{
		return XMin + WndX / Scale;
	}

	public double WndYGeo(int WndY)
	{
		return YMax - WndY / Scale;
	}
}
