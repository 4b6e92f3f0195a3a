// Stand-in for the host program's API (RIS_View): what the host offers a loaded module.
// Written from the calls of the module ZalraTro; the real host cannot be had.
package RIS_View;

import java.awt.Component;
import java.awt.Frame;
import java.io.InputStream;
import java.net.URL;

public interface IModuleContainer
{
	// folder of the module's settings, with a trailing slash
	public URL getCodeBase();

	public int GetInternEPSG();

	public void addMapPaintEventListener(MapPaintEventListener Listener);

	public CUIScaler getUIScaler();

	// reloads the layer image (asks the modules for their filters) and repaints
	public void updateImage();

	public Frame getToplevelFrame();

	public org.w3c.dom.Document Xml2Dom(InputStream XmlStream) throws Exception;

	// returns null or an error text
	public String ReadAlphaData(ModFeatureInfo FeatureInfo);

	public CImgInfo getImgInfo();

	public IExternTool getActiveTool();

	public void setActiveTool(IExternTool Tool);

	public Component getMapComponent();

	public void repaintNow();

	public boolean isLayerVisible(String Service, String Layer);

	public void setLayerVisible(String Service, String Layer, boolean Visible);

	public void updateCursor(IExternTool Tool);

	// fills the host's query list with Rows of Service/Layer
	public void modifySelection(String Service, String Layer, boolean Append, String IdentName, Object[][] Rows, int Mode);

	// the selected row of the query list, or null
	public Object[] getSelectedFeature();
}
