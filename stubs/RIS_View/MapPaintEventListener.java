// Stand-in for the host program's API (RIS_View): called on every paint of the map.
package RIS_View;

public interface MapPaintEventListener
{
	public void OnMapPaint(MapPaintEvent evt);
}
