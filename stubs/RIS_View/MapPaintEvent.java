// Stand-in for the host program's API (RIS_View): one paint of the map.
package RIS_View;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;

public class MapPaintEvent
{
	public Graphics g = null;

	// from map coordinates to window pixels
	public AffineTransform t = null;

	public MapPaintEvent(Graphics g, AffineTransform t)
	{
		this.g = g;
		this.t = t;
	}
}
