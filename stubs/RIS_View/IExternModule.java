// Stand-in for the host program's API (RIS_View): the interface a plug-in module implements.
// Written from the calls of the module ZalraTro; the real host cannot be had.
package RIS_View;

import java.awt.Window;

import javax.swing.JMenu;
import javax.swing.text.Document;

public interface IExternModule
{
	public String getModuleID();

	public void enableModule(boolean enable);

	// called once after the module has been created and the host window stands
	public void onInitialUpdate();

	// the module's menu for the host's menu bar, or null
	public JMenu getMenu();

	// a row of the host's query list (index 10 = object id) is to be shown in detail
	public Window onShowDetails(Object[] ModulInfo);

	public void getInfoText(Object[] ModulInfo, Document TextDoc) throws Exception;

	public void selectRectangle(ModFeatureInfo FeatureInfo);

	// query filter for the host's layer image
	public String getFilter(int EventType, String GeoService, String Layers, CRect BBox);
}
