// Stand-in for the host program (the RIS_View map viewer), which cannot be had: a short program
// that loads the plug-in module ZalraTro and does the host's part for it and no more. One window
// with a blank map of a fixed extent, a query list and a status line; the signed-in user, his
// rights and the map extent come from host.properties beside it; the SQL access runs on JDBC (H2).
// main also starts the Libelle portal stand-in (LibelleServer.CLibellePortal).
package RIS_View;

import LibelleServer.CLibellePortal;

import SqlSet.ISqlSet;
import SqlSet.SetBox;

import ZalraTro.CZalraTro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.OceanTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

public class CModuleHost implements IModuleContainer, ISecurity, ISqlSet
{
	private Properties Settings = null;
	private String User = "";
	private JFrame MainFrame = null;
	private JPanel Map = null;
	private DefaultTableModel QueryModel = null;
	private JTable QueryTable = null;
	private ArrayList<Object[]> QueryRows = new ArrayList<Object[]>();
	private JLabel StatusLine = new JLabel(" ");
	private CUIScaler UIScaler = null;
	private CImgInfo ImgInfo = new CImgInfo();
	private IExternTool ActiveTool = null;
	private IExternModule Module = null;
	private ArrayList<MapPaintEventListener> PaintListeners = new ArrayList<MapPaintEventListener>();
	private TreeSet<String> VisibleLayers = new TreeSet<String>();
	private String Filter = "";
	private double[] Extent = null; // XMin, YMin, XMax, YMax

	/**
	 * Opens the host window for the account User (see host.properties). Runs on the event thread.
	 */
	public CModuleHost(String User) throws Exception
	{
		Settings = HostSettings();
		this.User = User;
		// plain Metal fonts, so the module's dialogs keep their laid-out sizes
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		MetalLookAndFeel.setCurrentTheme(new OceanTheme());
		UIManager.setLookAndFeel(new MetalLookAndFeel());
		UIScaler = new CUIScaler(Double.parseDouble(Settings.getProperty("UIScale", "1.0")));
		Extent = Arrays.stream(Settings.getProperty("Extent").split(",")).mapToDouble(Double::parseDouble).toArray();

		Map = new JPanel()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				for (MapPaintEventListener Listener : PaintListeners)
					Listener.OnMapPaint(new MapPaintEvent(g, ImgInfo.GetTransform()));
			}
		};
		Map.setBackground(Color.white);
		Map.setPreferredSize(new Dimension(800, 520));
		Map.setFocusable(true);
		Map.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e) { UpdateView(); } // keeps ImgInfo on the shown extent
		});
		Map.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyTyped(KeyEvent e)
			{
				if (ActiveTool != null)
					ActiveTool.onKeyTyped(e);
			}
		});

		QueryModel = new DefaultTableModel(new Object[] { "Dienst", "Ebene", "ID", "Ort" }, 0)
		{
			@Override
			public boolean isCellEditable(int Row, int Col) { return false; }
		};
		QueryTable = new JTable(QueryModel);
		QueryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		QueryTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// a double click shows the row in detail
				if (e.getClickCount() == 2 && getSelectedFeature() != null && Module != null)
					Module.onShowDetails(getSelectedFeature());
			}
		});
		JScrollPane QueryPane = new JScrollPane(QueryTable);
		QueryPane.setPreferredSize(new Dimension(800, 140));

		MainFrame = new JFrame("RIS-View (Stand-in) - " + User);
		MainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		MainFrame.setJMenuBar(new JMenuBar());
		JPanel Bottom = new JPanel(new BorderLayout());
		Bottom.add(QueryPane, BorderLayout.CENTER);
		Bottom.add(StatusLine, BorderLayout.SOUTH);
		MainFrame.getContentPane().add(Map, BorderLayout.CENTER);
		MainFrame.getContentPane().add(Bottom, BorderLayout.SOUTH);
		MainFrame.pack();
		MainFrame.setVisible(true);
	}

	/**
	 * Starts the portal stand-in and the host with the module, as the account of the setting User
	 * or of -DUser=...
	 */
	public static void main(String[] args) throws Exception
	{
		CLibellePortal.Start(new URL(ReadModuleSettings().getProperty("LibelleServer")));
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					CModuleHost Host = new CModuleHost(System.getProperty("User", HostSettings().getProperty("User")));
					Host.LoadModule(new CZalraTro(Host));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
	}

	private static Properties HostSettings() throws Exception
	{
		Properties Settings = new Properties();
		try (InputStream In = CModuleHost.class.getResourceAsStream("host.properties"))
		{
			Settings.load(new InputStreamReader(In, StandardCharsets.UTF_8));
		}
		return Settings;
	}

	// the module's settings in the code base
	public static Properties ReadModuleSettings() throws Exception
	{
		Properties ModProps = new Properties();
		try (InputStream In = new URL(CodeBase(), "mod_libelle.properties").openStream())
		{
			ModProps.load(In);
		}
		return ModProps;
	}

	private static URL CodeBase()
	{
		try
		{
			return new URL(CModuleHost.class.getResource("/mod_libelle.properties"), ".");
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Sets a created module going as the host does: initial update, then its menu into the menu bar.
	 */
	public void LoadModule(IExternModule NewModule)
	{
		Module = NewModule;
		Module.onInitialUpdate();
		javax.swing.JMenu Menu = Module.getMenu();
		if (Menu != null)
			MainFrame.getJMenuBar().add(Menu);
		MainFrame.getJMenuBar().revalidate();
		updateImage();
	}

	// shows the extent centred in the map window
	private void UpdateView()
	{
		double Width = Math.max(Map.getWidth(), 1), Height = Math.max(Map.getHeight(), 1);
		double Scale = Math.min(Width / (Extent[2] - Extent[0]), Height / (Extent[3] - Extent[1]));
		ImgInfo.SetView((Extent[0] + Extent[2]) / 2 - Width / 2 / Scale, (Extent[1] + Extent[3]) / 2 + Height / 2 / Scale, Scale);
	}

	private void ShowStatus()
	{
		StatusLine.setText("Ebenen: " + String.join(", ", VisibleLayers) + "   Filter: " + Filter);
	}

	// ------------------------------------------------------------------ IModuleContainer

	public URL getCodeBase() { return CodeBase(); }

	public int GetInternEPSG() { return Integer.parseInt(Settings.getProperty("EPSG")); }

	public void addMapPaintEventListener(MapPaintEventListener Listener) { PaintListeners.add(Listener); }

	public CUIScaler getUIScaler() { return UIScaler; }

	public CImgInfo getImgInfo() { return ImgInfo; }

	public Frame getToplevelFrame() { return MainFrame; }

	public Component getMapComponent() { return Map; }

	public IExternTool getActiveTool() { return ActiveTool; }

	// the host has no alphanumeric data of its own
	public String ReadAlphaData(ModFeatureInfo FeatureInfo) { return null; }

	// the layer image would be reloaded here with the module's filter
	public void updateImage()
	{
		Filter = Module == null ? "" : Module.getFilter(0, "Karte", String.join(",", VisibleLayers), new CRect());
		ShowStatus();
		Map.repaint();
	}

	public org.w3c.dom.Document Xml2Dom(InputStream XmlStream) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(XmlStream);
	}

	public void setActiveTool(IExternTool Tool)
	{
		if (ActiveTool != null && ActiveTool != Tool)
			ActiveTool.setDeselected(Tool == null ? null : Tool.getToolID());
		ActiveTool = Tool;
		updateCursor(Tool);
	}

	public void updateCursor(IExternTool Tool)
	{
		if (Tool == ActiveTool)
			Map.setCursor(Tool == null ? Cursor.getDefaultCursor() : Tool.getToolCursor());
	}

	public void repaintNow() { Map.paintImmediately(0, 0, Map.getWidth(), Map.getHeight()); }

	public boolean isLayerVisible(String Service, String Layer) { return VisibleLayers.contains(Service + "/" + Layer); }

	public void setLayerVisible(String Service, String Layer, boolean Visible)
	{
		if (Visible)
			VisibleLayers.add(Service + "/" + Layer);
		else
			VisibleLayers.remove(Service + "/" + Layer);
		updateImage();
	}

	// Rows: index 10 the object id, 11 the Ort; the service is written into index 3. Mode is the
	// real host's display mode, unused here.
	public void modifySelection(String Service, String Layer, boolean Append, String IdentName, Object[][] Rows, int Mode)
	{
		if (!Append)
		{
			QueryRows.clear();
			QueryModel.setRowCount(0);
		}
		QueryModel.setColumnIdentifiers(new Object[] { "Dienst", "Ebene", IdentName, "Ort" });
		for (Object[] Row : Rows)
		{
			Row[3] = Service;
			QueryRows.add(Row);
			QueryModel.addRow(new Object[] { Service, Layer, Row[10], Row[11] });
		}
	}

	public Object[] getSelectedFeature()
	{
		int Sel = QueryTable.getSelectedRow();
		return Sel < 0 ? null : QueryRows.get(Sel);
	}

	// ------------------------------------------------------------------ ISecurity

	public boolean CheckUserRight(String Right)
	{
		return Arrays.asList(Settings.getProperty(User + ".Rights", "").split(";")).contains(Right);
	}

	public String getUsername() { return User; }

	public String getPassword() { return Settings.getProperty(User + ".Password", ""); }

	// ------------------------------------------------------------------ ISqlSet

	public String sqlSelect(String Connect, String Sql, SetBox Result)
	{
		try (Connection Con = DriverManager.getConnection(Connect); Statement Stmt = Con.createStatement(); ResultSet Rows = Stmt.executeQuery(Sql))
		{
			int Cols = Rows.getMetaData().getColumnCount();
			ArrayList<Object[]> Set = new ArrayList<Object[]>();
			while (Rows.next())
			{
				Object[] Row = new Object[Cols];
				for (int Col = 0; Col < Cols; Col++)
					Row[Col] = Rows.getObject(Col + 1);
				Set.add(Row);
			}
			Result.Set = Set.toArray(new Object[0][]);
			return null;
		}
		catch (SQLException ex)
		{
			return ex.getMessage();
		}
	}
}
