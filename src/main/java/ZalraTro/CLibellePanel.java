package ZalraTro;

import RIS_View.CImgInfo;
import RIS_View.CPoint;
import RIS_View.CTableView;
import RIS_View.CToggleButton;
import RIS_View.CUIScaler;
import RIS_View.IExternTool;
import RIS_View.ISecurity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NavigationFilter;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;

import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;

//----------------------------------------------------------------------
//	CLibellePanel
//----------------------------------------------------------------------

public class CLibellePanel extends JPanel implements ListSelectionListener
{
	//----------------------------------------------------------------------
	//	CLibellePanel
	//----------------------------------------------------------------------
	private CZalraTro.Fundort LibelleOrt = null;
	/**
	 * Module that supplies the code lists, the user identity, the map component, the location
	 * queries and the save call; jbInit reads it before building any widget, so it must be set
	 * before jbInit runs.
	 */
	private CZalraTro LibelleMod = null;
	/**
	 * Maps tool IDs to their toggle buttons; SetToolDeselected looks the new tool up here and
	 * clears the button group when it is not one of this panel's tools.
	 */
	private Hashtable EditTools = null;
	/**
	 * Number of cells per table row: SetArtlist, SetArtModel and the new and copy handlers each
	 * build that many ArtColn cells, one per column index 0 to 10, all pointing at the same
	 * record, and SetArtHeaders names those 11 columns.
	 */
	private int ArtPropCount = 11;
	private JLabel lblFuoEditDate = null;
	private JLabel lblFuoCreateDate = null;
	private JLabel lblFuoUser = null;
	private JLabel lblFuoAskNr = null;
	private JLabel lblFuoLRType = null;
	private JLabel lblFuoKommentar = null;
	private JLabel lblUsrKommentar = null;
	private JLabel lblFuoOrt = null;
	private JLabel lblFuoEditText = null;
	private JLabel lblArtEditDate = null;
	private JLabel lblArtCreateDate = null;
	private JLabel lblArtUser = null;
	private JLabel lblArtBeobDate = null;
	private JLabel lblLibelArt = null;
	private JLabel lblArtAnzahl = null;
	private JLabel lblArtMale = null;
	private JLabel lblArtFemale = null;
	private JLabel lblStadium = null;
	private JLabel lblStatus = null;
	private JLabel lblVerhalten = null;
	private JLabel lblMethodik = null;
	private JLabel lblArtKommentar = null;
	private JFormattedTextField txtFuoEditDate = null;
	private JFormattedTextField txtFuoCreateDate = null;
	private JFormattedTextField txtArtEditDate = null;
	private JFormattedTextField txtArtCreateDate = null;
	private JFormattedTextField txtArtBeobDate = null;
	private JTextField txtFuoUser = null;
	private JTextField txtArtUser = null;
	private JTextField txtFuoAskNr = null;
	private JTextField txtArtAnzahl = null;
	private JTextField txtArtMale = null;
	private JTextField txtArtFemale = null;
	private JTextArea txtFuoKommentar = null;
	private JTextArea txtUsrKommentar = null;
	private JTextArea txtFuoOrt = null;
	private JTextArea txtArtKommentar = null;
	private JDatePickerImpl ArtDatePicker = null;
	private JScrollPane scrollFuoOrt = null;
	private JScrollPane scrollFuoKommentar = null;
	private JScrollPane scrollUsrKommentar = null;
	private JScrollPane ArtPane = null;
	private CTableView ArtTable = null;
	/**
	 * Sort keys kept across model swaps: ClearArtlist copies the sorter's current keys here before
	 * installing the empty model, and SetArtModel puts them back on the new sorter, so a
	 * user-chosen sort survives saving or cancelling a location.
	 */
	List<RowSorter.SortKey> RecentSortKeys = null;
	private CComboBox comboFuoLRType = null;
	private CComboBox comboLibelArt = null;
	private CComboBox comboStadium = null;
	private CComboBox comboStatus = null;
	private CComboBox comboVerhalten = null;
	private CComboBox comboMethodik = null;
	private JTabbedPane FuoTabbedPane = null;
	private JTabbedPane ArtTabbedPane = null;
	protected JPanel ArtListPanel = null;
	protected JPanel ArtPanel = null;
	protected JPanel FuoPanel = null;
	protected JPanel FuoEdit = null;
	protected JPanel FuoTools = null;
	protected JPanel ArtEdit = null;
	protected JPanel ArtCancel = null;
	/**
	 * Checkbox whose action writes its state into the selected record's LfuOK; jbInit shows it
	 * only when the module grants the KontroLibelle right, and UpdateArtDetails sets it from each
	 * record shown.
	 */
	protected JCheckBox LfuOK = new JCheckBox();
	/**
	 * Group holding the update tool button, so that clearSelection in SetToolDeselected can
	 * release it when another map tool becomes active.
	 */
	private ButtonGroup ToolButtons = new ButtonGroup();
	private CToggleButton frameFuoOrt = null;
	private CToggleButton frameFuoKommentar = null;
	private CToggleButton frameUsrKommentar = null;
	private CToggleButton frameArtList = null;
	private CToggleButton updateButton = null;
	private JButton artTextButton = null;
	private JButton artEditButton = null;
	private JButton importButton = null;
	private JButton storeButton = null;
	private JButton cancelButton = null;
	private JButton cancelArtButton = null;
	private JButton switchArtButton = null;
	private JButton newArtButton = null;
	private JButton editArtButton = null;
	private JButton copyArtButton = null;
	private JButton delArtButton = null;
	/**
	 * Colours used by OnPaint through DrawPoint: OrigColor fills the marker at the position before
	 * a move, AreaColor the current position, BorderColor outlines both; the alpha of 100 out of
	 * 255 makes the fills translucent over the map.
	 */
	Color OrigColor = new Color(255,128,0,100); 
	Color AreaColor = new Color(0,0,255,100);
	Color BorderColor = new Color(255, 0, 128);
	/**
	 * Code entries offered for the species combo in edit mode; kept so that the alias button can
	 * re-sort them and rebuild the combo model. Stays null in view mode.
	 */
	private CCodeEntry[] ArtCodes = null;
	/**
	 * Copy of the selected record's editable values, taken whenever the detail tab is entered;
	 * cancelArtButton restores it when the current edit was opened with the edit button, and
	 * leaving the tab drops it.
	 */
	private ArtCache ArtEditCache = null;
	private java.awt.Component Map = null;
	private CImgInfo ImgInfo = null;
	/**
	 * Floating dialogs for the enlarge buttons; each is created on first use and reused
	 * afterwards.
	 */
	private CDlgFloatCtrl FloatOrtCtrl = null;
	private CDlgFloatCtrl FloatKommCtrl = null;
	private CDlgFloatCtrl FloatUsrKommCtrl = null;
	private CDlgFloatCtrl FloatListCtrl = null;
	/**
	 * One-shot flag read by valueChanged: when set, the next completed selection change is skipped
	 * and the flag cleared, so that removing a row does not load details from a selection that is
	 * being torn down.
	 */
	private boolean NextArtChangeIgnore = false;
	/**
	 * Lets the next switch to the list tab pass without CheckArtConstraints; the cancel button
	 * sets it before leaving a record whose input is discarded, and the tab model clears it on
	 * that switch.
	 */
	private boolean RemoveNewArtIgnore = false;
	/**
	 * Maximum length of the location text areas and the record comment; UpdateFuoDetails also
	 * derives the user note's budget from it.
	 */
	private int TxtLen = 7998;
	
	/**
	 * CZalraTro.ModeEdit selects the editing mode; any other value builds a read-only view.
	 */
	private int Mode = -1;
	
	/**
	 * Captions of the alias toggle button: the button shows TextDeutsch while
	 * LibelleMod.ArtAlias.Value is TRUE and TextLatein otherwise, both at start-up and after each
	 * click.
	 */
	public static final String TextLatein = "Deutsch";
	public static final String TextDeutsch = "Wissensch.";
	
	/**
	 * Pattern shared by CheckDate, MakeNewDate, ArtColn.DateComp, UpdateTextField and the calendar
	 * handler; it yields 19 characters, of which the first 10 are the date part shown in the date
	 * fields.
	 */
	public static final String TimeFormat = "dd.MM.yyyy HH:mm:ss";
	
	//----------------------------------------------------------------------
	//	CLibellePanel
	//----------------------------------------------------------------------
	public CLibellePanel()
	{
		// Delegates with no module and view mode.
		this(null,CZalraTro.ModeView);
	}
	
	//----------------------------------------------------------------------
	//	CLibellePanel
	//----------------------------------------------------------------------
	public CLibellePanel(CZalraTro LibMod, int mode)
	{
		LibelleMod = LibMod;
		
		// Mode must be stored before jbInit, which decides at many points between the edit and the
		// read-only layout.
		Mode = mode;
		
		// Any failure while building is only printed, so the panel can stay partly built.
		try {
			
			jbInit();
		} 
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	//----------------------------------------------------------------------
	//	jbInit
	//----------------------------------------------------------------------
	private void jbInit() throws Exception
	{
		this.setSize(new Dimension(640, 730));
		// Stacks the location tab pane above the record tab pane.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Start heights that grow by the edit panels actually shown: in edit mode the location
		// panel becomes 230 + 70 = 300 and the record detail and list panels 290 + 50 = 340; in
		// view mode they stay at 230 and 290.
		int FuoPrefHeight = 230;
		int ArtPrefHeight = 290;
		
		// Used only to scale the calendar popup's first child.
		CUIScaler Scaler = LibelleMod.GetMod().getUIScaler();
		
		ImageIcon Icon = null;
		// Table of code arrays keyed "lrt", "art", "stadium", "status", "verhalten" and
		// "nachweis"; read into the combos at the end of jbInit, and when it is null the whole
		// panel is replaced by an empty placeholder.
		Hashtable CodeEntries = LibelleMod.GetCodeEntries();
		
		// ==================================================
		// FuoEntry Labels
		// ==================================================
		lblFuoEditDate = new JLabel(" - ");
		lblFuoEditDate.setFocusable(false);
		lblFuoCreateDate = new JLabel("Eingabe:");
		lblFuoCreateDate.setFocusable(false);
		lblFuoUser = new JLabel("Bearbeiter:");
		lblFuoUser.setFocusable(false);
		lblFuoAskNr = new JLabel("ASK-Nummer:");
		lblFuoAskNr.setFocusable(false);
		lblFuoLRType = new JLabel("Lebensraum:*");
		lblFuoLRType.setFocusable(false);
		lblFuoOrt = new JLabel("Ort/Lage:*");
		lblFuoOrt.setFocusable(false);
		lblFuoKommentar = new JLabel("Bemerkung:");
		lblFuoKommentar.setFocusable(false);
		lblUsrKommentar = new JLabel("Hinweis neu:");
		lblUsrKommentar.setFocusable(false);
		
		lblFuoEditText = new JLabel("Klicken Sie auf einen Punkt in der Karte, um den Fundort zu bearbeiten/erstellen.");
		
		// ==================================================
		// FuoEntry DateFields
		// ==================================================
		txtFuoCreateDate = new JFormattedTextField(new MaskFormatter("##'.##'.####'"));
		// The mask takes two digits, a dot, two digits, a dot and four digits, which gives the 10
		// characters CheckDate needs.
		txtFuoCreateDate.setPreferredSize(new Dimension(70,22));
		
		txtFuoEditDate = new JFormattedTextField(new MaskFormatter("##'.##'.####'"));
		txtFuoEditDate.setPreferredSize(new Dimension(70,22));
		
		// ==================================================
		// FuoEntry Non-DateTextFields
		// ==================================================
		txtFuoUser = new JTextField();
		txtFuoUser.setPreferredSize(new Dimension(178,22));
		// Filled by UpdateFuoDetails only; the user cannot type into it.
		txtFuoUser.setEditable(false);
		
		txtFuoAskNr = new JTextField();
		txtFuoAskNr.setPreferredSize(new Dimension(62,22));
		txtFuoAskNr.setEditable(false);
		
		// ==================================================
		// FuoEntry Non-DateCombos
		// ==================================================
		comboFuoLRType = new CComboBox();
		// The combos start non-editable and become editable only at the end of jbInit in edit
		// mode, after their models are set.
		comboFuoLRType.setEditable(false);
		comboFuoLRType.setPreferredSize(new Dimension(200,24));
		
		// The editor component of a JComboBox is a JTextField under the standard look and feel;
		// the key listener on it drives the type-ahead search.
		JTextField comboFuoLRTypeText = 
				((JTextField)comboFuoLRType.getEditor().getEditorComponent());
		
		comboFuoLRTypeText.addKeyListener(new KeyAdapter() {public void keyReleased(KeyEvent e) {
				ComboText_keyReleased(e, comboFuoLRTypeText, comboFuoLRType);
		}});
		
		// Writes the chosen habitat code into the location. On a switch between two items the
		// DESELECTED event fires while getSelectedItem already returns the new item, so the null
		// check keeps that half from wiping the value; only a real clearing sets LRType to null.
		comboFuoLRType.addItemListener(new ItemListener() {
		    public void itemStateChanged(ItemEvent itemEvent) {
		     	
		        if(Mode != CZalraTro.ModeEdit || LibelleOrt == null)
		        	return;
		        
		        try {
		        	
					Object SelItem = comboFuoLRType.getSelectedItem();
					int State = itemEvent.getStateChange();
					
					if(State == ItemEvent.SELECTED && (SelItem instanceof CCodeEntry))
					{
						LibelleOrt.LRType = (CCodeEntry)SelItem;
					}
					else if(State == ItemEvent.DESELECTED && 
							(itemEvent.getItem() != null) && (SelItem == null))
					{
						LibelleOrt.LRType = null;
					}
				}
		        catch (Throwable ex) {
					ex.printStackTrace();
				}
		    }
		});
		
		// Normalises text the user typed into the combo editor to the first matching item; view
		// mode skips it.
		comboFuoLRType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		        
		        if(Mode != CZalraTro.ModeEdit)	return;
		        
		        try {
		        	
		        	Combo_actionPerformed(e, comboFuoLRType);
				}
		        catch (Throwable ex) {
					ex.printStackTrace();
				}
		    }
			
		});
		
		// ==================================================
		// FuoEntry TextArea
		// ==================================================
		Icon = new ImageIcon(CZalraTro.class.getResource("res_frame.gif"));
		// Enlarge button: the text area is moved into a floating dialog and moved back afterwards.
		frameFuoOrt = new CToggleButton(false,Icon,"Eingabefeld vergrößern");
		
		frameFuoOrt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// A Swing component can have only one parent, so the area leaves the inline
				// viewport before it joins the dialog's viewport. The lines after setVisible move
				// it back and reset the toggle, so the area returns to the panel only once
				// setVisible has returned.
				scrollFuoOrt.getViewport().remove(txtFuoOrt);
				if(FloatOrtCtrl == null)
					FloatOrtCtrl = new CDlgFloatCtrl(LibelleMod,"Ort");
				FloatOrtCtrl.ScrollPane.getViewport().add(txtFuoOrt);
				FloatOrtCtrl.setVisible(true);
				FloatOrtCtrl.ScrollPane.getViewport().remove(txtFuoOrt);
				scrollFuoOrt.getViewport().add(txtFuoOrt);
				frameFuoOrt.setSelected(false);
			}	
		});
		
		txtFuoOrt = new JTextArea();
		txtFuoOrt.setWrapStyleWord(true);
		txtFuoOrt.setLineWrap(true);
		// Replaces the default document so that input beyond TxtLen characters is cut off by
		// FixedSizeDocument.
		txtFuoOrt.setDocument(new FixedSizeDocument(TxtLen));
		txtFuoOrt.setBackground(Color.white);
		// A null key set makes the area inherit the traversal keys of its parent, so Tab and
		// Shift+Tab move focus instead of typing a tab character.
		txtFuoOrt.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		txtFuoOrt.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		// Lines wrap at word boundaries, so a horizontal scrollbar is never needed.
		scrollFuoOrt = new JScrollPane(txtFuoOrt, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollFuoOrt.setPreferredSize(new Dimension(420,35));
		
		Icon = new ImageIcon(CZalraTro.class.getResource("res_frame.gif"));
		frameFuoKommentar = new CToggleButton(false,Icon,"Eingabefeld vergrößern");
		
		frameFuoKommentar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				scrollFuoKommentar.getViewport().remove(txtFuoKommentar);
				if(FloatKommCtrl == null)
					FloatKommCtrl = new CDlgFloatCtrl(LibelleMod,"Kommentar");
				FloatKommCtrl.ScrollPane.getViewport().add(txtFuoKommentar);
				FloatKommCtrl.setVisible(true);
				FloatKommCtrl.ScrollPane.getViewport().remove(txtFuoKommentar);
				scrollFuoKommentar.getViewport().add(txtFuoKommentar);
				frameFuoKommentar.setSelected(false);
			}	
		});
		
		txtFuoKommentar = new JTextArea();
		txtFuoKommentar.setWrapStyleWord(true);
		txtFuoKommentar.setLineWrap(true);
		txtFuoKommentar.setDocument(new FixedSizeDocument(TxtLen));
		txtFuoKommentar.setBackground(Color.white);
		txtFuoKommentar.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		txtFuoKommentar.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,null);
		scrollFuoKommentar = new JScrollPane(txtFuoKommentar, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollFuoKommentar.setPreferredSize(new Dimension(420,35));
		
		Icon = new ImageIcon(CZalraTro.class.getResource("res_frame.gif"));
		frameUsrKommentar = new CToggleButton(false,Icon,"Eingabefeld vergrößern");
		
		frameUsrKommentar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				scrollUsrKommentar.getViewport().remove(txtUsrKommentar);
				if(FloatUsrKommCtrl == null)
					FloatUsrKommCtrl = new CDlgFloatCtrl(LibelleMod,"Kommentar neu");
				FloatUsrKommCtrl.ScrollPane.getViewport().add(txtUsrKommentar);
				FloatUsrKommCtrl.setVisible(true);
				FloatUsrKommCtrl.ScrollPane.getViewport().remove(txtUsrKommentar);
				scrollUsrKommentar.getViewport().add(txtUsrKommentar);
				frameUsrKommentar.setSelected(false);
			}
		});
		
		txtUsrKommentar = new JTextArea();
		txtUsrKommentar.setWrapStyleWord(true);
		txtUsrKommentar.setLineWrap(true);
		// Starts with a limit of 0, so no text fits until UpdateFuoDetails computes the remaining
		// budget for a loaded location.
		txtUsrKommentar.setDocument(new FixedSizeDocument(0));
		txtUsrKommentar.setBackground(Color.white);
		txtUsrKommentar.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		txtUsrKommentar.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		scrollUsrKommentar = new JScrollPane(txtUsrKommentar, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollUsrKommentar.setPreferredSize(new Dimension(420,20));
		
		// ==================================================
		// ArtEntry DatePicker
		// ==================================================
		Properties defaults = new Properties();
		defaults.put("text.today", "Heute");
		defaults.put("text.month", "Monat");
		defaults.put("text.year", "Jahr");
		UtilDateModel ArtDateModel = new UtilDateModel();
		JDatePanelImpl ArtDatePanel = new JDatePanelImpl(ArtDateModel,defaults);
		
		// Scales the calendar panel's first child with the module's UI scaler; a failure there
		// only loses the scaling.
		try
		{
			Component[] Cal = ArtDatePanel.getComponents();
			if(Cal[0] instanceof Container)
				Scaler.ScaleContent((Container)Cal[0],null);
		}
		catch(Throwable ex){
			ex.printStackTrace();
		}
		
		// The picker's own text field is removed below, so only its calendar button is shown,
		// placed next to txtArtBeobDate.
		JDatePickerImpl ArtDatePickerImpl = new JDatePickerImpl(ArtDatePanel,new MaskFormatter("##'.##'.####'"));
		
		// ==================================================
		// FuoEntry Edit Panel
		// ==================================================
		FuoEdit = new JPanel(new GridBagLayout());
		FuoEdit.setBorder(BorderFactory.createLoweredBevelBorder());
		FuoEdit.setPreferredSize(new Dimension(558,70));
		FuoPrefHeight += FuoEdit.getPreferredSize().height;
		
		FuoTools = new JPanel(new BorderLayout());
		FuoTools.setBorder(BorderFactory.createRaisedBevelBorder());
		FuoTools.setMinimumSize(new Dimension(30,30));
		FuoTools.setPreferredSize(new Dimension(30,30));
		
		Icon = new ImageIcon(CZalraTro.class.getResource("res_update.gif"));
		updateButton = new CToggleButton(false,Icon,"Fundort in Karte erstellen/auswählen");
		
		updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				OnUpdateButtonClick();
			}	
		});
		
		ToolButtons = new ButtonGroup();
		ToolButtons.add(updateButton);
		EditTools = new Hashtable();
		EditTools.put(CZalraTro.TOOL_UPDATE, updateButton);
		
		FuoTools.add(updateButton,BorderLayout.EAST);
		
		Icon = new ImageIcon(CZalraTro.class.getResource("res_import.gif"));
		importButton = new JButton("Einlesen", Icon);
		importButton.setEnabled(false);
		importButton.setToolTipText("Fundort mit Arten aus Abfrageliste einlesen");
		importButton.setPreferredSize(new Dimension(105,28));
		
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				OnImportLibelleOrt();
			}	
		});
		
		// ==================================================
		// FuoEntry Edit Buttons
		// ==================================================
		Icon = new ImageIcon(CZalraTro.class.getResource("res_save.gif"));
		storeButton = new JButton("Speichern",Icon);
		storeButton.setEnabled(false);
		storeButton.setToolTipText("Fundort mit Arten speichern");
		storeButton.setPreferredSize(new Dimension(115,28));
		
		storeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				OnSaveLibelleOrt();
			}	
		});
		
		Icon = new ImageIcon(CZalraTro.class.getResource("res_cancel.gif"));
		cancelButton = new JButton("Abbruch",Icon);
		cancelButton.setToolTipText("Bearbeitung abbrechen");
		cancelButton.setPreferredSize(new Dimension(105,28));
		cancelButton.setMinimumSize(new Dimension(105,28));
		
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				OnCancelEdit();
			}	
		});
		
		// FuoEdit Layout
		FuoEdit.add(FuoTools, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(6, 10, 4, 10), 0, 0));
		
		FuoEdit.add(importButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(7, 30, 0, 20), 0, 0));
		
		FuoEdit.add(storeButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(7, 10, 0, 60), 0, 0));
		
		FuoEdit.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(7, -40, 0, 10), 0, 0));
		
		FuoEdit.add(lblFuoEditText, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 4, 0), 0, 0));
		
		ImgInfo = LibelleMod.GetMod().getImgInfo();
		Map = LibelleMod.GetMod().getMapComponent();
		
		Map.addMouseListener(new MouseAdapter(){
		    public void mousePressed(MouseEvent e)
		    {
		    	OnMousePressed(e);
		    }
		});
		
		if(Mode != CZalraTro.ModeEdit)
		{
			FuoEdit.setVisible(false);
			FuoPrefHeight -= FuoEdit.getPreferredSize().height;
		}
		
		FuoPanel = new JPanel(new GridBagLayout());
		FuoPanel.setPreferredSize(new Dimension(600,FuoPrefHeight));
		
		// FuoPanel Edit
		FuoPanel.add(FuoEdit, new GridBagConstraints(0, 0, 6, 1, 0.0, 0.0
						,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(6, 10, 0, 10), 0, 0));
		
		// FuoPanel First RowDate
		FuoPanel.add(lblFuoCreateDate, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(15, 26, 0, 0), 0, 0));
		
		FuoPanel.add(txtFuoCreateDate, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 10, 2, 0), 0, 0));

		FuoPanel.add(lblFuoEditDate, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(14, 4, 0, 4), 0, 0));
		
		FuoPanel.add(txtFuoEditDate, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, -1, 2, 10), 0, 0));
		
		// FuoPanel First RowUser
		FuoPanel.add(lblFuoUser, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
		
		FuoPanel.add(txtFuoUser, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 10, 2, 0), 0, 0));

		// FuoPanel Second Row
		FuoPanel.add(lblFuoAskNr, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(15, 38, 0, 0), 0, 0));
		
		FuoPanel.add(txtFuoAskNr, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 10, 2, 10), 0, 0));
		
		FuoPanel.add(lblFuoLRType, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, -44, 0, 0), 0, 0));
		
		FuoPanel.add(comboFuoLRType, new GridBagConstraints(3, 2, 3, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, -33, 0, 10), 0, 0));
		
		FuoPanel.add(frameFuoOrt, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(13, 10, 0, 0), 0, 0));
		
		FuoPanel.add(lblFuoOrt, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(13, 20, 0, 0), 0, 0));
		
		FuoPanel.add(scrollFuoOrt, new GridBagConstraints(1, 3, 5, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 10, 0, 10), 0, 0));
		
		FuoPanel.add(frameFuoKommentar, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(13, 10, 0, 0), 0, 0));
		
		FuoPanel.add(lblFuoKommentar, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(15, 20, 0, 0), 0, 0));
		
		FuoPanel.add(scrollFuoKommentar, new GridBagConstraints(1, 4, 5, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(14, 10, 0, 10), 0, 0));
		
		FuoPanel.add(frameUsrKommentar, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(13, 10, 0, 0), 0, 0));
		
		FuoPanel.add(scrollUsrKommentar, new GridBagConstraints(1, 5, 5, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(14, 10, 12, 10), 0, 0));
		
		FuoPanel.add(lblUsrKommentar, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(15, 20, 0, 0), 0, 0));
		
		// ==================================================
		// ArtEntry Panels and Labels
		// ==================================================
		ArtListPanel = new JPanel(new GridBagLayout());
		
		ArtPanel = new JPanel(new GridBagLayout());
		ArtPanel.setPreferredSize(new Dimension(600,ArtPrefHeight));
		
		lblArtEditDate = new JLabel(" - ");
		lblArtEditDate.setFocusable(false);
		lblArtCreateDate = new JLabel("Eingabe:");
		lblArtCreateDate.setFocusable(false);
		lblArtUser = new JLabel("Bearbeiter:");
		lblArtUser.setFocusable(false);
		lblArtBeobDate = new JLabel("Beobachtungsdatum:*");
		lblArtBeobDate.setFocusable(false);
		lblLibelArt = new JLabel("Libellenart:*");
		lblLibelArt.setFocusable(false);
		lblArtAnzahl = new JLabel("Anzahl:*");
		lblArtAnzahl.setFocusable(false);
		lblArtMale = new JLabel("Männlich:");
		lblArtMale.setFocusable(false);
		lblArtFemale = new JLabel("Weiblich:");
		lblArtFemale.setFocusable(false);
		lblStadium = new JLabel("Stadium:*");
		lblStadium.setFocusable(false);
		lblStatus = new JLabel("Status:*");
		lblStatus.setFocusable(false);
		lblVerhalten = new JLabel("Verhalten:*");
		lblVerhalten.setFocusable(false);
		lblMethodik = new JLabel("Methodik:*");
		lblMethodik.setFocusable(false);
		lblArtKommentar = new JLabel("Kommentar:");
		lblArtKommentar.setFocusable(false);
		
		// ==================================================
		// ArtEntry TextFields
		// ==================================================
		txtArtUser = new JTextField();
		txtArtUser.setPreferredSize(new Dimension(178,22));
		
		// Writes the checkbox state into the selected record; GetActiveLibelleArt shows a warning
		// and returns null when no row is selected.
		LfuOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				CZalraTro.LibelleArt LibArt = GetActiveLibelleArt();
				LibArt.LfuOK = LfuOK.isSelected();
			}
		});
		
		txtArtCreateDate = new JFormattedTextField(new MaskFormatter("##'.##'.####'"));
		txtArtCreateDate.setPreferredSize(new Dimension(70,22));
		
		txtArtEditDate = new JFormattedTextField(new MaskFormatter("##'.##'.####'"));
		txtArtEditDate.setPreferredSize(new Dimension(70,22));
		
		// A JFormattedTextField's formatter installs its own navigation filter; this override
		// ignores every filter but NavigationFilterNoBlanks, so the caret rule below stays in
		// force after the mask formatter is installed.
		txtArtBeobDate = new JFormattedTextField(new MaskFormatter("##'.##'.####'"))
		{
			public void setNavigationFilter(NavigationFilter filter)
			{
				if(filter instanceof NavigationFilterNoBlanks)
					super.setNavigationFilter(filter);
			}
		};
		txtArtBeobDate.setNavigationFilter(new NavigationFilterNoBlanks(txtArtBeobDate));
		// Focus loss commits the text when it is valid for the mask.
		txtArtBeobDate.setFocusLostBehavior(JFormattedTextField.COMMIT);
		txtArtBeobDate.setPreferredSize(new Dimension(70,22));
		txtArtBeobDate.setBackground(Color.white);
		
		// Every change to the date text is passed to DateUpdate, which checks it and stores it in
		// the selected record.
		txtArtBeobDate.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { DateUpdate(txtArtBeobDate); }
			public void removeUpdate(DocumentEvent e) { DateUpdate(txtArtBeobDate); }
			public void changedUpdate(DocumentEvent e) { DateUpdate(txtArtBeobDate); }
		});
		
		// The picker's text field is shrunk and taken out so that only the button remains; dates
		// picked there reach txtArtBeobDate through the panel's action listener below.
		JTextField DateText = ArtDatePickerImpl.getJFormattedTextField();
		DateText.setPreferredSize(new Dimension(0,26));
		
		ArtDatePickerImpl.setPreferredSize(new Dimension(36,26));
		
		ArtDatePickerImpl.remove(DateText);
		
		// Formats the picked date with TimeFormat, parses it back strictly into a Date and lets
		// UpdateTextField write its first 10 characters into the observation field; that edit in
		// turn reaches DateUpdate. A picked day of 5 June 2021 gives "05.06.2021 00:00:00" and
		// then "05.06.2021".
		ArtDatePanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				Date SelectedDate = 
						(Date)ArtDatePickerImpl.getModel().getValue();
				
				if(SelectedDate != null)
				{
					String DateText = 
							new SimpleDateFormat(TimeFormat).format(SelectedDate);
					
					Object DateVal = MakeNewDate(DateText);
					
					UpdateTextField(txtArtBeobDate,DateVal);
					
					txtArtBeobDate.requestFocus();
				}	
			}
		});
		
		try
		{
			// Gives the picker's first child, its calendar button, a tooltip when it is a JButton.
			Component[] But = ArtDatePickerImpl.getComponents();
			if(But[0] instanceof JButton)
			{
				((JButton)But[0]).setToolTipText("Kalender");
			}	
		}
		catch(Throwable ex){
			ex.printStackTrace();
		}
		
		ArtDatePicker = ArtDatePickerImpl;
		
		// Shared size of the stage, status, behaviour and method combos.
		Dimension ComboSize = new Dimension(170,24);
		
		// ==================================================
		// ArtEntry Combos
		// ==================================================
		comboLibelArt = new CComboBox();
		comboLibelArt.setEditable(false);
		comboLibelArt.setPreferredSize(new Dimension(292,24));
		JTextField comboLibelArtText = 
				((JTextField)comboLibelArt.getEditor().getEditorComponent());
		
		comboLibelArtText.addKeyListener(new KeyAdapter() {public void keyReleased(KeyEvent e) {
				ComboText_keyReleased(e, comboLibelArtText, comboLibelArt);
		}});
		
		// After normalising the typed text, stores a new species code only when it is a CCodeEntry
		// and a different object from the current one.
		comboLibelArt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		        
		        if(Mode != CZalraTro.ModeEdit)	return;
		        
		        try {
		        	
		        	Combo_actionPerformed(e, comboLibelArt);
		        	
		        	CZalraTro.LibelleArt LibArt = GetActiveLibelleArt();
					
					Object SelectedItem = comboLibelArt.getSelectedItem();
					if(LibArt != null && (SelectedItem instanceof CCodeEntry) 
										&& (LibArt.Artname != SelectedItem))
					{
						LibArt.Artname = (CCodeEntry)SelectedItem;
						
						// Re-sort the updated table row
						int SelRow = ArtTable.getSelectedRow();
						RowSorter Sorter = ArtTable.getRowSorter();
						
						if((SelRow >= 0) && (Sorter instanceof TableRowSorter))
						{
							((TableRowSorter)Sorter).setSortsOnUpdates(true);
							int ModRow = ArtTable.convertRowIndexToModel(SelRow);
							Sorter.rowsUpdated(ModRow, ModRow);
							((TableRowSorter)Sorter).setSortsOnUpdates(false);
						}	
					}
		        }
		        catch (Throwable ex) {
					ex.printStackTrace();
				}
		    }
		});
		
		// ==================================================
		// ArtEntry TextFields
		// ==================================================
		txtArtAnzahl = new JTextField();
		// Holds the count: the navigation filter keeps the caret after the last digit and the
		// document filter takes up to 4 digits, so the value lies between 0 and 9999.
		txtArtAnzahl.setNavigationFilter(new NavigationFilterNoBlanks(txtArtAnzahl));
		AbstractDocument TextDoc = (AbstractDocument)txtArtAnzahl.getDocument();
		TextDoc.setDocumentFilter(new DocumentFilterNoBlanks(TextDoc,4));
		txtArtAnzahl.setPreferredSize(new Dimension(40,22));
		
		// INTEGER
		txtArtAnzahl.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { IntUpdate(txtArtAnzahl); }
			public void removeUpdate(DocumentEvent e) { IntUpdate(txtArtAnzahl); }
			public void changedUpdate(DocumentEvent e) { IntUpdate(txtArtAnzahl); }
		});
		
		txtArtMale = new JTextField();
		txtArtMale.setNavigationFilter(new NavigationFilterNoBlanks(txtArtMale));
		TextDoc = (AbstractDocument)txtArtMale.getDocument();
		TextDoc.setDocumentFilter(new DocumentFilterNoBlanks(TextDoc,4));
		txtArtMale.setPreferredSize(new Dimension(40,22));
		
		// INTEGER
		txtArtMale.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { IntUpdate(txtArtMale); }
			public void removeUpdate(DocumentEvent e) { IntUpdate(txtArtMale); }
			public void changedUpdate(DocumentEvent e) { IntUpdate(txtArtMale); }
		});
		
		txtArtFemale = new JTextField();
		txtArtFemale.setNavigationFilter(new NavigationFilterNoBlanks(txtArtFemale));
		TextDoc = (AbstractDocument)txtArtFemale.getDocument();
		TextDoc.setDocumentFilter(new DocumentFilterNoBlanks(TextDoc,4));
		txtArtFemale.setPreferredSize(new Dimension(40,22));
		
		// INTEGER
		txtArtFemale.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { IntUpdate(txtArtFemale); }
			public void removeUpdate(DocumentEvent e) { IntUpdate(txtArtFemale); }
			public void changedUpdate(DocumentEvent e) { IntUpdate(txtArtFemale); }
		});
		
		// ==================================================
		// ArtEntry Combos
		// ==================================================
		comboStadium = new CComboBox();
		comboStadium.setEditable(false);
		comboStadium.setPreferredSize(ComboSize);
		comboStadium.setMinimumSize(ComboSize);

		JTextField comboStadiumText = 
				((JTextField)comboStadium.getEditor().getEditorComponent());
		
		comboStadiumText.addKeyListener(new KeyAdapter() {public void keyReleased(KeyEvent e) {
				ComboText_keyReleased(e, comboStadiumText, comboStadium);
		}});
		
		// Only a selected CCodeEntry is written, so clearing the stage combo leaves the record's
		// Stadium as it was; Status and Verhalten also have item listeners that set their value to
		// null.
		comboStadium.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		        
		        if(Mode != CZalraTro.ModeEdit)	return;
		        
		        try {
		        	Combo_actionPerformed(e, comboStadium);
		        	
		        	CZalraTro.LibelleArt LibArt = GetActiveLibelleArt();
					
					Object SelectedItem = comboStadium.getSelectedItem();
					if(LibArt != null && (SelectedItem instanceof CCodeEntry))
						LibArt.Stadium = (CCodeEntry)SelectedItem;
		        }
		        catch (Throwable ex) {
					ex.printStackTrace();
				}
		    }
		});
		
		// ==================================================
		// ArtEntry Combos
		// ==================================================
		comboStatus = new CComboBox();
		comboStatus.setEditable(false);
		comboStatus.setPreferredSize(ComboSize);
		comboStatus.setMinimumSize(ComboSize);
		
		JTextField comboStatusText = 
				((JTextField)comboStatus.getEditor().getEditorComponent());
		
		comboStatusText.addKeyListener(new KeyAdapter() {public void keyReleased(KeyEvent e) {
				ComboText_keyReleased(e, comboStatusText, comboStatus);
		}});
		
		// Same selected and cleared handling as the habitat combo, but for the selected record's
		// Status; when no row is selected GetActiveLibelleArt shows its warning and nothing is
		// written.
		comboStatus.addItemListener(new ItemListener() {
		    public void itemStateChanged(ItemEvent itemEvent) {
		     	
		        if(Mode != CZalraTro.ModeEdit)
		        	return;
		        
		        CZalraTro.LibelleArt LibArt = GetActiveLibelleArt();
		        if(LibArt == null)	return;
		        
		        try {
		        	
					Object SelItem = comboStatus.getSelectedItem();
					int State = itemEvent.getStateChange();
					
					if(State == ItemEvent.SELECTED && (SelItem instanceof CCodeEntry))
					{
						LibArt.Status = (CCodeEntry)SelItem;
					}
					else if(State == ItemEvent.DESELECTED && 
							(itemEvent.getItem() != null) && (SelItem == null))
					{
						LibArt.Status = null;
					}
				}
		        catch (Throwable ex) {
					ex.printStackTrace();
				}
		    }
		});
		
		comboStatus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		        
		        if(Mode != CZalraTro.ModeEdit)
		        	return;
		        	
		        try {
		        	Combo_actionPerformed(e, comboStatus);
				}
		        catch (Throwable ex) {
					ex.printStackTrace();
				}
		    }
		});
		
		// ==================================================
		// ArtEntry Combos
		// ==================================================
		comboVerhalten = new CComboBox();
		comboVerhalten.setEditable(false);
		comboVerhalten.setPreferredSize(ComboSize);
		comboVerhalten.setMinimumSize(ComboSize);
		
		JTextField comboVerhaltenText = 
				((JTextField)comboVerhalten.getEditor().getEditorComponent());
		
		comboVerhaltenText.addKeyListener(new KeyAdapter() {public void keyReleased(KeyEvent e) {
				ComboText_keyReleased(e, comboVerhaltenText, comboVerhalten);
		}});
		
		// Same selected and cleared handling for the record's Verhalten.
		comboVerhalten.addItemListener(new ItemListener() {
		    public void itemStateChanged(ItemEvent itemEvent) {
		     	
		        if(Mode != CZalraTro.ModeEdit)
		        	return;
		        
		        CZalraTro.LibelleArt LibArt = GetActiveLibelleArt();
		        if(LibArt == null)	return;
		        
		        try {
		        	
					Object SelItem = comboVerhalten.getSelectedItem();
					int State = itemEvent.getStateChange();
					
					if(State == ItemEvent.SELECTED && (SelItem instanceof CCodeEntry))
					{
						LibArt.Verhalten = (CCodeEntry)SelItem;
					}
					else if(State == ItemEvent.DESELECTED && 
							(itemEvent.getItem() != null) && (SelItem == null))
					{
						LibArt.Verhalten = null;
					}
				}
		        catch (Throwable ex) {
					ex.printStackTrace();
				}
		    }
		});
		
		comboVerhalten.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		        
		        if(Mode != CZalraTro.ModeEdit)
		        	return;
		        	
		        try {
		        	Combo_actionPerformed(e, comboVerhalten);
				}
		        catch (Throwable ex) {
					ex.printStackTrace();
				}
		    }
		});
		
		// ==================================================
		// ArtEntry Combos
		// ==================================================
		comboMethodik = new CComboBox();
		comboMethodik.setEditable(false);
		comboMethodik.setPreferredSize(ComboSize);
		comboMethodik.setMinimumSize(ComboSize);
		
		JTextField comboMethodikText = 
				((JTextField)comboMethodik.getEditor().getEditorComponent());
		
		comboMethodikText.addKeyListener(new KeyAdapter() {public void keyReleased(KeyEvent e) {
				ComboText_keyReleased(e, comboMethodikText, comboMethodik);
		}});
		
		// Like the stage combo, only a selected code is written to Methodik; clearing the combo
		// keeps the old value.
		comboMethodik.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		        
		        if(Mode != CZalraTro.ModeEdit)
		        	return;
		        	
		        try {
		        	
		        	Combo_actionPerformed(e, comboMethodik);
		        	
		        	CZalraTro.LibelleArt LibArt = GetActiveLibelleArt();
					
					Object SelectedItem = comboMethodik.getSelectedItem();
					if(LibArt != null && (SelectedItem instanceof CCodeEntry))
						LibArt.Methodik = (CCodeEntry)SelectedItem;
		        }
		        catch (Throwable ex) {
					ex.printStackTrace();
				}
		    }
		});
		
		// ==================================================
		// ArtEntry Comment
		// ==================================================
		txtArtKommentar = new JTextArea();
		txtArtKommentar.setWrapStyleWord(true);
		txtArtKommentar.setLineWrap(true);
		txtArtKommentar.setDocument(new FixedSizeDocument(TxtLen));
		txtArtKommentar.setBackground(Color.white);
		txtArtKommentar.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		txtArtKommentar.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		
		txtArtKommentar.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { StrUpdate(txtArtKommentar); }
			public void removeUpdate(DocumentEvent e) { StrUpdate(txtArtKommentar); }
			public void changedUpdate(DocumentEvent e) { StrUpdate(txtArtKommentar); }
		});
		
		JScrollPane scrollArtKommentar = 
				new JScrollPane(txtArtKommentar, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollArtKommentar.setPreferredSize(new Dimension(423,35));
		
		LfuOK.setText("LfU abgenommen");
		// The approval checkbox is shown only when the module, seen through ISecurity, grants the
		// KontroLibelle right.
		LfuOK.setVisible(((ISecurity)(LibelleMod.GetMod())).CheckUserRight(CZalraTro.KontroLibelle));
		
		artTextButton = new JButton(TextLatein);
		if(LibelleMod.ArtAlias != null && LibelleMod.ArtAlias.Value == Boolean.TRUE)
			artTextButton.setText(TextDeutsch);
		
		artTextButton.setToolTipText("Anzeige der Artnamen zwischen Deutsch und Latein umschalten");
		artTextButton.setPreferredSize(new Dimension(105,24));
		
		// Flips LibelleMod.ArtAlias between TRUE and FALSE and updates the caption. In edit mode
		// the code list is re-sorted by each entry's toString under German collation and the combo
		// model is rebuilt, and allRowsChanged makes the table re-sort its rows. In view mode
		// deselecting and reselecting refreshes the shown item. Finally the editor text is set to
		// the selected item's current text.
		artTextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if(LibelleMod.ArtAlias != null)
				{
					Component TextComponent = comboLibelArt.getEditor().getEditorComponent();
					
					Object SelectedItem = comboLibelArt.getSelectedItem();
					
					if(LibelleMod.ArtAlias.Value == Boolean.TRUE)
					{
						LibelleMod.ArtAlias.Value = Boolean.FALSE;
						artTextButton.setText(TextLatein);
					}
					else
					{
						LibelleMod.ArtAlias.Value = Boolean.TRUE;
						artTextButton.setText(TextDeutsch);						
					}
					
					try
					{
						if(ArtCodes != null)
						{
					        // Order by Alias Value
							Arrays.sort(ArtCodes, new AliasComparator());
							comboLibelArt.setModel(new DefaultComboBoxModel<CCodeEntry>(ArtCodes));
							comboLibelArt.setSelectedItem(SelectedItem);
							
							ArtTable.getRowSorter().allRowsChanged();
						}	
						else
						{
							comboLibelArt.setSelectedItem(null);
							comboLibelArt.setSelectedItem(SelectedItem);
						}	
					}
					catch(Throwable ex){
						ex.printStackTrace();
					}	
					
					if(SelectedItem instanceof CCodeEntry && TextComponent instanceof JTextComponent)
						((JTextComponent)(TextComponent)).setText(SelectedItem.toString());	
				}	
			}
		});
		
		// ==================================================
		// SUBMIT PANEL
		// ==================================================
		ArtCancel = new JPanel(new GridBagLayout());
		ArtCancel.setBorder(BorderFactory.createLoweredBevelBorder());
		ArtCancel.setPreferredSize(new Dimension(558,50));
		// The submit panel exists only in edit mode; its height is then added to the detail panel.
		if(Mode != CZalraTro.ModeEdit)
			ArtCancel.setVisible(false);
		else
			ArtPrefHeight += ArtCancel.getPreferredSize().height;
		
		Icon = null;
		
		switchArtButton = new JButton("Arteingabe übernehmen", Icon);
		switchArtButton.setToolTipText("Eingaben übernehmen");
		switchArtButton.setPreferredSize(new Dimension(175,28));
		
		// Goes to the list tab; that switch passes through the tab model, which keeps the detail
		// tab open while the record fails CheckArtConstraints.
		switchArtButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{	
				ArtTabbedPane.setSelectedComponent(ArtListPanel);
			}
		});
		
		cancelArtButton = new JButton("Arteingabe verwerfen", Icon);
		cancelArtButton.setToolTipText("Eingaben verwerfen");
		cancelArtButton.setPreferredSize(new Dimension(165,28));
		
		// Discards the current record edit, handled by the button that opened it. A new or copied
		// record is removed: with more rows the flag makes valueChanged skip the cleared selection
		// before the row goes, and with only this row the whole list is cleared. An edited record
		// gets its cached values back. In every case RemoveNewArtIgnore lets the following switch
		// to the list tab skip validation.
		cancelArtButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				int SelRow = ArtTable.getSelectedRow();
				if(SelRow < 0)
					System.err.println("cancelArtButton => Art not Selected.");
				else if(artEditButton == null)
					System.err.println("cancelArtButton => Unknown Edit Button.");				
				// New or Copy Arten (same Handling)
				else if((artEditButton == newArtButton)
					|| (artEditButton == copyArtButton))
				{
					int[] DelRows = new int[1];
					DelRows[0] = SelRow;
					
					try
					{
						if(ArtTable.getRowCount() > 1)
						{
							NextArtChangeIgnore = true;
							ArtTable.clearSelection();
							ArtTable.RemoveRows(DelRows);
							RemoveNewArtIgnore = true;
							ArtTabbedPane.setSelectedComponent(ArtListPanel);
						}
						else{
							RemoveNewArtIgnore = true;
							ArtTabbedPane.setSelectedComponent(ArtListPanel);
							ClearArtlist();	
						}	
					}
					catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
				// Edit Button
				else if(artEditButton == editArtButton)
				{
					if(ArtEditCache == null)
						System.err.println("cancelArtButton => Empty Edit Cache.");
					else
					{
						CZalraTro.LibelleArt LibArt = GetActiveLibelleArt();
						if(LibArt != null)
							ArtEditCache.Restore(LibArt);
						RemoveNewArtIgnore = true;
						ArtTabbedPane.setSelectedComponent(ArtListPanel);
					}
				}
			}
		});
		
		ArtCancel.add(switchArtButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 20), 0, 0));
		
		ArtCancel.add(cancelArtButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 10), 0, 0));
		
		// ==================================================
		// VIEW Panel
		// ==================================================
		ArtPanel.add(lblArtCreateDate, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(15, 10, 0, -12), 0, 0));

		ArtPanel.add(txtArtCreateDate, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, -16, 2, 0), 0, 0));

		ArtPanel.add(lblArtEditDate, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(14, 58, 0, 2), 0, 0));
		
		ArtPanel.add(txtArtEditDate, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(12, -20, 2, 12), 0, 0));

		ArtPanel.add(lblArtUser, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
		
		ArtPanel.add(txtArtUser, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 10, 2, 0), 0, 0));

		// ArtEntry DateField Layout
		ArtPanel.add(lblArtBeobDate, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(15, 12, 0, 0), 0, 0));
		
		ArtPanel.add(txtArtBeobDate, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 10, 2, 10), 0, 0));
		
		ArtPanel.add(ArtDatePicker, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(9, 80, 0, 0), 0, 0));
		
		ArtPanel.add(LfuOK, new GridBagConstraints(4, 2, 2, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, -20, 2, 0), 0, 0));
		
		// ArtEntry 2. Combo Layout
		ArtPanel.add(lblLibelArt, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(16, 10, 0, 0), 0, 0));
		
		ArtPanel.add(comboLibelArt, new GridBagConstraints(1, 3, 4, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 10, 0, 0), 0, 0));
		
		ArtPanel.add(artTextButton, new GridBagConstraints(4, 3, 2, 1, 0.0, 0.0
		,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(12, 0, 0, 12), 0, 0));
		
		// ArtEntry Number Layout
		ArtPanel.add(lblArtAnzahl, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(14, 10, 0, 0), 0, 0));
		
		ArtPanel.add(txtArtAnzahl, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 10, 0, 0), 0, 0));

		ArtPanel.add(lblArtMale, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(14, 7, 0, 0), 0, 0));

		ArtPanel.add(txtArtMale, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 10, 0, -12), 0, 0));

		ArtPanel.add(lblArtFemale, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(14, 39, 0, -8), 0, 0));
		
		ArtPanel.add(txtArtFemale, new GridBagConstraints(5, 4, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 9, 0, 11), 0, 0));

		// ArtEntry 3. Combo Layout
		ArtPanel.add(lblStadium, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(16, 10, 0, 0), 0, 0));
		
		ArtPanel.add(comboStadium, new GridBagConstraints(1, 5, 3, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 10, 0, 0), 0, 0));

		// ArtEntry Label Layout
		ArtPanel.add(lblStatus, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(16, 10, 0, 0), 0, 0));
		
		// ArtEntry 4. Combo Layout
		ArtPanel.add(comboStatus, new GridBagConstraints(2, 6, 4, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(12, 5, 0, 12), 0, 0));
		
		ArtPanel.add(lblVerhalten, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(16, 7, 0, 0), 0, 0));
		
		ArtPanel.add(comboVerhalten, new GridBagConstraints(1, 6, 3, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 10, 0, 0), 0, 0));

		ArtPanel.add(lblMethodik, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(16, 5, 0, 0), 0, 0));
		
		ArtPanel.add(comboMethodik, new GridBagConstraints(2, 5, 4, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(12, 5, 0, 12), 0, 0));
		
		// ArtEntry Comment Layout
		ArtPanel.add(lblArtKommentar, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(15, 20, 0, 0), 0, 0));
		
		ArtPanel.add(scrollArtKommentar, new GridBagConstraints(1, 9, 5, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(14, 10, 12, 11), 0, 0));

		// ArtEntry Cancel/Submit Panel Layout
		ArtPanel.add(ArtCancel, new GridBagConstraints(0, 10, 6, 1, 0.0, 0.0
						,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 10, 10, 10), 0, 0));
		
		// ==================================================
		// ARTEN LIST
		// ==================================================
		RecentSortKeys = new ArrayList<RowSorter.SortKey>();
		// Sort by the species column ascending until the user picks another sort.
		RecentSortKeys.add(new RowSorter.SortKey(0,SortOrder.ASCENDING));
		
		ArtTable = new CTableView(0,1);
		ArtTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		ArtTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		ArtTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// The header stays blank until SetArtModel installs the real columns.
		ArtTable.getColumnModel().getColumn(0).setHeaderValue(" ");
		
		// Selection changes reach valueChanged, which loads the selected record into the detail
		// fields.
		ArtTable.getSelectionModel().addListSelectionListener(this);
		
	    // A double click opens the detail tab, again through the tab model's checks.
	    ArtTable.addMouseListener(new MouseAdapter() {
	    	
			public void mousePressed(MouseEvent me) {
				if (me.getClickCount() == 2) {
					
					ArtTabbedPane.setSelectedComponent(ArtPanel);
				}
			}
		});
	    
	    ArtPane = new JScrollPane(ArtTable);
	    ArtPane.setPreferredSize(new Dimension(558,170));
		
		// Enlarge button for the record table, moving the table into a floating dialog in the same
		// way as the text areas.
		Icon = new ImageIcon(CZalraTro.class.getResource("res_frame.gif"));
		frameArtList = new CToggleButton(false,Icon,"Nachweisliste vergrößern");
		
		frameArtList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				ArtPane.getViewport().remove(ArtTable);
				if(FloatListCtrl == null)
					FloatListCtrl = new CDlgFloatCtrl(LibelleMod,"Artnachweise");
				FloatListCtrl.ScrollPane.getViewport().add(ArtTable);
				FloatListCtrl.setVisible(true);
				FloatListCtrl.ScrollPane.getViewport().remove(ArtTable);
				ArtPane.getViewport().add(ArtTable);
				frameArtList.setSelected(false);
			}	
		});
		
		// ==================================================
		// EDIT
		// ==================================================
		ArtEdit = new JPanel(new GridBagLayout());
		ArtEdit.setBorder(BorderFactory.createLoweredBevelBorder());
		ArtEdit.setPreferredSize(new Dimension(558,56));
		// New, edit, copy and delete buttons are shown only in edit mode.
		if(Mode != CZalraTro.ModeEdit)
			ArtEdit.setVisible(false);
		
		ArtListPanel.setPreferredSize(new Dimension(600,ArtPrefHeight));
		
		Icon = null;
		newArtButton = new JButton("Neu", Icon);
		newArtButton.setToolTipText("Neuen Artnachweis erstellen");
		newArtButton.setPreferredSize(new Dimension(100,28));
		
		// Each of the four buttons delegates to its On...ButtonClick handler below.
		newArtButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				OnNewArtButtonClick();
			}	
		});
		
		editArtButton = new JButton("Bearbeiten", Icon);
		editArtButton.setToolTipText("Ausgewählten Artnachweis bearbeiten");
		editArtButton.setPreferredSize(new Dimension(115,28));
		
		editArtButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				OnEditArtButtonClick();
			}	
		});
		
		copyArtButton = new JButton("Kopieren", Icon);
		copyArtButton.setToolTipText("Ausgewählten Artnachweis kopieren");
		copyArtButton.setPreferredSize(new Dimension(110,28));
		
		copyArtButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				OnCopyArtButtonClick();
			}	
		});
		
		delArtButton = new JButton("Löschen", Icon);
		delArtButton.setToolTipText("Ausgewählten Artnachweis entfernen");
		delArtButton.setPreferredSize(new Dimension(105,28));
		
		delArtButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				OnDelArtButtonClick();
			}	
		});
		
		ArtEdit.add(editArtButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));
		
		ArtEdit.add(newArtButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));
		
		ArtEdit.add(copyArtButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));
		
		ArtEdit.add(delArtButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));
		
	    // The enlarge button and the scroll pane share a grid cell; the top inset of 36 pushes the
	    // table below the button.
	    ArtListPanel.add(frameArtList, new GridBagConstraints(0, 0, 6, 1, 0.0, 0.0
				,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 10, 12, 10), 0, 0));
		
	    ArtListPanel.add(ArtPane, new GridBagConstraints(0, 0, 6, 1, 0.0, 0.0
						,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(36, 10, 12, 10), 0, 0));
	    
		ArtListPanel.add(ArtEdit, new GridBagConstraints(0, 1, 6, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 12, 10), 0, 0));
		
		// ==================================================
		//   FuoTab
		// ==================================================
		FuoTabbedPane = new JTabbedPane();
		FuoTabbedPane.addTab("Fundort", FuoPanel);
		
		// Tab order for the location panel: the habitat editor gets the focus first when it can
		// take it, the import button otherwise.
		if(Mode == CZalraTro.ModeEdit)
		{
			Vector<Component> Order = new Vector<Component>();
			Order.add(importButton);
			Order.add(storeButton);
			Order.add(cancelButton);
			Order.add(comboFuoLRType.getEditor().getEditorComponent());
			Order.add(txtFuoOrt);
			Order.add(txtFuoKommentar);
			Order.add(txtUsrKommentar);
			
			FuoPanel.setFocusTraversalPolicy(new FocusTraversalOrder(Order,
				comboFuoLRType.getEditor().getEditorComponent(),importButton));
			FuoPanel.setFocusTraversalPolicyProvider(true);
		}
		
		// ==================================================
		// ArtenTab
		// ==================================================
		ArtTabbedPane = new JTabbedPane();
		// Index 0 is the record list and index 1 the detail tab, so this model relies on the order
		// of the addTab calls below. Entering the detail tab needs a selected record, otherwise
		// the switch is refused. Leaving it is allowed when no location is loaded, when
		// RemoveNewArtIgnore is set, or when the record passes CheckArtConstraints; otherwise the
		// detail tab stays selected.
		ArtTabbedPane.setModel(new DefaultSingleSelectionModel() {
			public void setSelectedIndex(int index) {
				
				if(index > 0)
				{
					CZalraTro.LibelleArt LibArt = GetActiveLibelleArt();
					if(LibArt == null)	return;
					
					// Snapshot for cancelArtButton, taken before any change on the detail tab.
					ArtEditCache = new ArtCache(LibArt);
					
					// Set Dummy Edit Button
					if(artEditButton == null)
						artEditButton = editArtButton;
					
					if(Mode == CZalraTro.ModeEdit)
					{
						UpdateArtDetails();
						SetArtEditEnabled(LibArt.EditRight);
					}
					SetBackColor(LibArt.EditRight);
				}
				else {
					// Leaving the detail tab requires valid input
					if(LibelleOrt == null || RemoveNewArtIgnore || CheckArtConstraints())
					{
						RemoveNewArtIgnore = false;
						artEditButton = null;
						ArtEditCache = null;
					}
					else return;
				}
				super.setSelectedIndex(index);
			}
		});
		ArtTabbedPane.addTab("bisherige Artnachweise", ArtListPanel);
		ArtTabbedPane.addTab("aktueller Artnachweis", ArtPanel);
		
		if(Mode == CZalraTro.ModeEdit)
		{
			// Tab order for the detail tab, following the visual rows of the form.
			Vector<Component> Order = new Vector<Component>();
			Order.add(txtArtBeobDate);
			Order.add(comboLibelArt.getEditor().getEditorComponent());
			Order.add(txtArtAnzahl);
			Order.add(txtArtMale);
			Order.add(txtArtFemale);
			Order.add(comboStadium.getEditor().getEditorComponent());
			Order.add(comboMethodik.getEditor().getEditorComponent());
			Order.add(comboVerhalten.getEditor().getEditorComponent());
			Order.add(comboStatus.getEditor().getEditorComponent());
			Order.add(txtArtKommentar);
			Order.add(switchArtButton);
			Order.add(cancelArtButton);
			
			ArtPanel.setFocusTraversalPolicy(new FocusTraversalOrder(Order));
			ArtPanel.setFocusTraversalPolicyProvider(true);
		}
		
		// ==================================================
		// END
		// ==================================================
		txtFuoCreateDate.setEditable(false);
		txtFuoEditDate.setEditable(false);
		
		txtArtCreateDate.setEditable(false);
		txtArtEditDate.setEditable(false);
		txtArtUser.setEditable(false);
		
		// Edit mode fills each combo from its code list when present, keeps the species list for
		// the alias button, then makes the combos editable for typing. UpdateFuoDetails with no
		// location loaded locks the location fields until one is picked on the map.
		if(Mode == CZalraTro.ModeEdit)
		{
			if(CodeEntries != null)
			{
				CCodeEntry[] CodeList = null;
				if((CodeList = (CCodeEntry[])CodeEntries.get("lrt")) != null)
					comboFuoLRType.setModel(new DefaultComboBoxModel<CCodeEntry>(CodeList));
				if((CodeList = (CCodeEntry[])CodeEntries.get("art")) != null)
				{
					ArtCodes = CodeList;
					comboLibelArt.setModel(new DefaultComboBoxModel<CCodeEntry>(CodeList));
				}
				if((CodeList = (CCodeEntry[])CodeEntries.get("stadium")) != null)
					comboStadium.setModel(new DefaultComboBoxModel<CCodeEntry>(CodeList));
				if((CodeList = (CCodeEntry[])CodeEntries.get("status")) != null)
					comboStatus.setModel(new DefaultComboBoxModel<CCodeEntry>(CodeList));
				if((CodeList = (CCodeEntry[])CodeEntries.get("verhalten")) != null)
					comboVerhalten.setModel(new DefaultComboBoxModel<CCodeEntry>(CodeList));
				if((CodeList = (CCodeEntry[])CodeEntries.get("nachweis")) != null)
					comboMethodik.setModel(new DefaultComboBoxModel<CCodeEntry>(CodeList));
			}
			comboFuoLRType.setEditable(true);
			comboLibelArt.setEditable(true);
			comboStadium.setEditable(true);
			comboStatus.setEditable(true);
			comboVerhalten.setEditable(true);
			comboMethodik.setEditable(true);
			
			UpdateFuoDetails();	
		}
		else
		{
			// View mode hides the user-note row and the calendar button and makes the text fields
			// read-only.
			lblUsrKommentar.setVisible(false);
			frameUsrKommentar.setVisible(false);
			scrollUsrKommentar.setVisible(false);
			
			txtFuoKommentar.setEditable(false);
			txtFuoOrt.setEditable(false);
			
			ArtDatePicker.setVisible(false);	
			txtArtAnzahl.setEditable(false);
			txtArtMale.setEditable(false);
			txtArtFemale.setEditable(false);
			txtArtBeobDate.setEditable(false);
			txtArtKommentar.setEditable(false);
		}
		
		this.add(FuoTabbedPane);
		this.add(ArtTabbedPane);
		
		// Without code lists the panel shows only an empty 320 x 160 placeholder.
		if(CodeEntries == null)
		{
			JPanel Empty = new JPanel();
			Empty.setPreferredSize(new Dimension(320,160));
			this.removeAll();
			this.add(Empty);
		}
	}
	
	//----------------------------------------------------------------------
	//	GetDesktopBounds
	//----------------------------------------------------------------------
	public static Rectangle GetDesktopBounds()
	{
		// Starts from the full screen size and applies the default screen's insets: the origin
		// moves by the left and top insets, and the size shrinks by both insets of each axis.
		// After a failure the bounds are returned as far as they were set, at worst all zeros.
		Rectangle Bounds = new Rectangle(0, 0, 0, 0);
	
		try
		{	
			Toolkit Kit = Toolkit.getDefaultToolkit();
			Bounds.setSize(Kit.getScreenSize());
			GraphicsEnvironment Env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			Insets Ins = Kit.getScreenInsets(Env.getDefaultScreenDevice().getDefaultConfiguration());
			// Example: a 1920 x 1080 screen with a 40 pixel bar at the bottom gives x 0, y 0,
			// width 1920, height 1040.
			Bounds.x += Ins.left;
			Bounds.y += Ins.top;
			Bounds.width -= Ins.left + Ins.right;
			Bounds.height -= Ins.top + Ins.bottom;
		}
		catch(Throwable ex){
			ex.printStackTrace();
		}
		
		return Bounds;
	}
	
	//----------------------------------------------------------------------
	//	GetPopupPos
	//----------------------------------------------------------------------
	public static Point GetPopupPos(JPopupMenu PopMenu, MouseEvent Evt)
	{
		// Returns a menu position, in the event component's coordinates, that keeps the popup
		// inside the usable desktop.
		Rectangle Desktop = GetDesktopBounds();
		Point Org = Evt.getComponent().getLocationOnScreen(); 
		// The click point is moved to screen coordinates for comparison with the desktop bounds.
		Point Pos = new Point(Evt.getPoint());
		
		Pos.translate(Org.x, Org.y);
		
		int PdX,PdY;
		// A menu not yet laid out has size 0, so its preferred size is used instead.
		if((PdX = PopMenu.getSize().width) < 1)
			PdX = PopMenu.getPreferredSize().width;
		if((PdY = PopMenu.getSize().height) < 1)
			PdY = PopMenu.getPreferredSize().height;
		
		// A popup that would cross the right or bottom edge is shifted left or up by its own width
		// or height; otherwise it opens at the click.
		if(Pos.x + PdX > Desktop.x + Desktop.width)
			PdX *= -1;
		else PdX = 0;
		if(Pos.y + PdY > Desktop.y + Desktop.height)
			PdY *= -1;
		else PdY = 0;
		
		// Applies the shift and goes back to component coordinates. Example: component at screen
		// (100,100), click at (1800,50), menu 200 wide, desktop 1920 wide: 1900 + 200 > 1920, so x
		// = 1900 - 200 - 100 = 1600.
		Pos.translate(PdX-Org.x,PdY-Org.y);
		
		return Pos;
	}
	
	//----------------------------------------------------------------------
	//	IsEmptyDateTime
	//----------------------------------------------------------------------
	protected boolean IsEmptyDateTime(String MaskedInput)
	{
		return false;
	}
	
	//----------------------------------------------------------------------
	//	IsTextInComboItems (via JTextField)
	//----------------------------------------------------------------------
	protected int IsTextInComboItems(JComboBox Combo, String Text)
	{
		// Returns the index of the first item whose text starts with Text, ignoring case, or -1
		// for an empty combo, null or empty text, or no match. Example: items "Anax" and "Aeshna"
		// with "AE" give 1.
		int ItemCount = Combo.getItemCount();
		
		if(ItemCount <= 0 || Text == null || Text.equalsIgnoreCase(""))
			return -1;
		
		Text = Text.toLowerCase();
		
		for(int idx = 0; idx < ItemCount; idx++) 
		{
			if(Combo.getItemAt(idx).toString().toLowerCase().
					startsWith(Text)) 
				return idx;
		}
		
		return -1;
	}
	
	//----------------------------------------------------------------------
	//	Combo_actionPerformed
	//----------------------------------------------------------------------
	protected void Combo_actionPerformed(ActionEvent e, JComboBox combo)
	{
        // "comboBoxEdited" is the command a JComboBox sends when its editor text is committed, and
        // ComboText_keyReleased sends the same command. The typed text is replaced by the full
        // text of the first item it is a prefix of; no selection or an empty list clears the
        // selection.
        if(e.getActionCommand().equalsIgnoreCase("comboBoxEdited"))
        {  
            int itemCount = combo.getItemCount();
            
            if (itemCount > 0)
            {
            	Object item = combo.getSelectedItem();
            	
            	if(item != null)
            	{
	                String newSelection = item.toString();
	                
	                int inCombo;
	                if((inCombo = IsTextInComboItems(combo, newSelection)) != -1)
	                {
	                    combo.setSelectedIndex(inCombo);
	                    ((JTextField)combo.getEditor().getEditorComponent()).
	                    					setText(combo.getItemAt(inCombo).toString());
	                }
            	}
            	else if(item == null)
            		combo.setSelectedIndex(-1);
            }
            else if(itemCount <= 0)
            	combo.setSelectedIndex(-1);
        }
	}
	
	//----------------------------------------------------------------------
	//	ComboText_keyReleased
	//----------------------------------------------------------------------
	protected void ComboText_keyReleased(KeyEvent e, JTextField comp, JComboBox combo)
	{
		// Enter, Escape, Alt+Up and Tab commit the typed text through Combo_actionPerformed.
		if( (e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_ESCAPE) || (e.getKeyCode() == KeyEvent.VK_UP && e.isAltDown() ) || (e.getKeyCode() == KeyEvent.VK_TAB) || (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown() ) )
	    { 
			ActionEvent ae = new ActionEvent(combo, ActionEvent.ACTION_FIRST, "comboBoxEdited", System.currentTimeMillis(), 0);
			Combo_actionPerformed(ae, combo);  
	    }
		else if( (e.getKeyCode() == KeyEvent.VK_ALT) || (e.getKeyCode() == KeyEvent.VK_CONTROL) || (e.getKeyCode() == KeyEvent.VK_SHIFT ) )
	    {
			// modifier keys alone are ignored
	    }
		else
		{
			// Any other key opens the list and searches for the typed prefix. setSelectedIndex
			// puts the full item text into the editor, so the typed text is written back
			// afterwards.
			combo.setPopupVisible(true);
			
			String text = comp.getText();
			
			int inCombo;
	        if((inCombo = IsTextInComboItems(combo, text)) != -1)
	        {
	            combo.setSelectedIndex(inCombo);
	            comp.setText(text);
	        }
	        else if(inCombo == -1)
	        {
	            // Without a match the last typed character is dropped after a beep and the shorter
	            // prefix is tried once; if that fails too, selection and text are cleared.
	            // Example: with "Anax" listed, typing "Anx" beeps and leaves "An" with "Anax"
	            // selected.
	            Toolkit.getDefaultToolkit().beep();
	            if(text.length() > 0)
	            {
	                text = text.substring(0, text.length() - 1);
	                
	                if((inCombo = IsTextInComboItems(combo, text)) != -1)
	                {
	                    combo.setSelectedIndex(inCombo);
	                    comp.setText(text);
	                }
	                else if(inCombo == -1)
	                {
	                	combo.setSelectedIndex(-1);
	                	comp.setText("");
	                }
	            }
	            else if(text.length() <= 0)
	            {
	            	combo.setSelectedIndex(-1);
	            	comp.setText("");	
	            }
	        }
		}
	}
	
	//----------------------------------------------------------------------
	//	StrUpdate
	//----------------------------------------------------------------------
	protected void StrUpdate(JTextComponent TextComponent)
	{
		// Copies the comment into whichever record is selected when the document changes;
		// UpdateArtDetails' setText also passes through here and writes the shown value back into
		// the record being shown.
		CZalraTro.LibelleArt LibelArt = GetActiveLibelleArt();
		if(TextComponent == txtArtKommentar)
			LibelArt.Kommentar = TextComponent.getText();
	}
	
	//----------------------------------------------------------------------
	//	CheckInt
	//----------------------------------------------------------------------
	protected java.lang.Integer CheckInt(String IntInput)
	{
		// Returns null for empty or non-numeric text; the 4-digit filter on the count fields keeps
		// parsed values within int range.
		try {
			
			return Integer.parseInt(IntInput);
		}
		catch(Throwable e)
		{
			return null;
		}	
	}
	
	//----------------------------------------------------------------------
	//	IntUpdate
	//----------------------------------------------------------------------
	protected void IntUpdate(JTextField TextField)
	{
		// Runs on every document event, including the remove and insert halves of setText: showing
		// a count of 12 over 5 first stores null, then 12.
		Integer Number = CheckInt(TextField.getText());
		
		CZalraTro.LibelleArt LibelArt = GetActiveLibelleArt();
		if(TextField == txtArtAnzahl)
			LibelArt.Anzahl = Number;
		if(TextField == txtArtMale)
			LibelArt.Male = Number;
		if(TextField == txtArtFemale)
			LibelArt.Female = Number;
	}
	
	//----------------------------------------------------------------------
	//	IsEmptyDate
	//----------------------------------------------------------------------
	protected boolean IsEmptyDate(String FormattedInput)
	{
		// Dots, colons and blanks are all that a mask shows when nothing has been typed, so text
		// made only of these counts as empty. Example: "  .  .    " gives true.
		String Test = FormattedInput.replace('.',' ');
		Test = Test.replace(':',' ');

		if (Test.trim().length() == 0)
			return true;
		
		return false;
	}
	
	//----------------------------------------------------------------------
	//	CheckDate
	//----------------------------------------------------------------------
	protected String CheckDate(String FormattedInput)
	{
		try
		{
			if((FormattedInput.length() >= 10) && FormattedInput.substring(0, 10).matches("\\d\\d.\\d\\d.\\d{4}"))
			{
				// A date with all its digits is copied digit by digit onto the template
				// "00.00.0000 00:00:00", so blanks of the time become zeros. The result is parsed
				// and formatted back, and only text that survives this round trip unchanged is
				// returned.
				// Example: "05.06.2021" gives "05.06.2021 00:00:00". "31.02.2021" is rolled over by the
				// lenient parser to 03.03.2021, no longer matches, and gives null.
				char[] TestForm =  {'0','0','.','0','0','.','0','0','0','0',
									' ','0','0',':','0','0',':','0','0'};
				
				// DD.MM.YYYY HH:MM:SS 
				// 0123456789012345678	
				
				if(Character.isDigit(FormattedInput.charAt(0)))		TestForm[0] = FormattedInput.charAt(0);
				if(Character.isDigit(FormattedInput.charAt(1)))		TestForm[1] = FormattedInput.charAt(1);
				if(Character.isDigit(FormattedInput.charAt(3)))		TestForm[3] = FormattedInput.charAt(3);
				if(Character.isDigit(FormattedInput.charAt(4)))		TestForm[4] = FormattedInput.charAt(4);
				if(Character.isDigit(FormattedInput.charAt(6)))		TestForm[6] = FormattedInput.charAt(6);
				if(Character.isDigit(FormattedInput.charAt(7)))		TestForm[7] = FormattedInput.charAt(7);
				if(Character.isDigit(FormattedInput.charAt(8)))		TestForm[8] = FormattedInput.charAt(8);
				if(Character.isDigit(FormattedInput.charAt(9)))		TestForm[9] = FormattedInput.charAt(9);
	
				// Time digits are taken only when the input has all 19 characters; shorter input
				// keeps the zeros of the template, so a date alone becomes midnight.
				if(FormattedInput.length() >= 19)
				{
					if(Character.isDigit(FormattedInput.charAt(11)))	TestForm[11] = FormattedInput.charAt(11);
					if(Character.isDigit(FormattedInput.charAt(12)))	TestForm[12] = FormattedInput.charAt(12);
					if(Character.isDigit(FormattedInput.charAt(14)))	TestForm[14] = FormattedInput.charAt(14);
					if(Character.isDigit(FormattedInput.charAt(15)))	TestForm[15] = FormattedInput.charAt(15);
					if(Character.isDigit(FormattedInput.charAt(17)))	TestForm[17] = FormattedInput.charAt(17);
					if(Character.isDigit(FormattedInput.charAt(18)))	TestForm[18] = FormattedInput.charAt(18);
				}
				
				// The parser is lenient by default, which is what lets an invalid day roll over
				// and then fail the comparison below.
				SimpleDateFormat DateForm = new SimpleDateFormat(TimeFormat);
				String CheckForm = new String(TestForm);
				String TimeForm = DateForm.format(DateForm.parse(CheckForm));
				
				if(CheckForm.compareTo(TimeForm) == 0)
					return CheckForm;
			}
			
			// Input that is shorter than 10 characters, lacks a digit of the date or did not survive
			// the round trip counts as empty only if it holds nothing but dots, colons and blanks;
			// then "" is returned, otherwise null.
			if(IsEmptyDate(FormattedInput))
				return "";
			
			return null;
		} 
		catch (Throwable e)
		{
			return null;
		}
	}
	
	//----------------------------------------------------------------------
	//	DateUpdate
	//----------------------------------------------------------------------
	protected void DateUpdate(JFormattedTextField TextField)
	{		
		// The check runs after the current document event has finished, so it reads the text after
		// both halves of a setText; only a valid date or "" for a blank mask is stored, and any
		// other text leaves the record's DateBeob unchanged.
		SwingUtilities.invokeLater(new Runnable() {			
			public void run() {
				
				String DateTime = CheckDate(TextField.getText());
				
				if(DateTime != null) {
					
					CZalraTro.LibelleArt LibelArt = GetActiveLibelleArt();
					
					if(TextField == txtArtBeobDate)
						LibelArt.DateBeob = DateTime;
				}
			}
		});	
	}
	
	//----------------------------------------------------------------------
	//	ShowInputError
	//----------------------------------------------------------------------
	protected boolean ShowInputError(JComponent Comp, String Msg, int Index)
	{
		// A non-negative index is a table row: that row is selected and shown on the detail tab
		// before the message appears, so focus lands on the offending field of the right record.
		// Always returns false, so checks can return its result directly.
		if(Index >= 0)
		{
			ArtTable.setRowSelectionInterval(Index,Index);
			UpdateArtDetails();
			ArtTabbedPane.setSelectedComponent(ArtPanel);
		}
		
		JOptionPane.showMessageDialog(this,Msg,"Plausibilisierung",JOptionPane.WARNING_MESSAGE);
		Comp.requestFocus();
		return false;
	}
	
	//----------------------------------------------------------------------
	//	CheckSingleArt
	//----------------------------------------------------------------------
	protected boolean CheckSingleArt(CZalraTro.LibelleArt LibArt, int Index)
	{
		// Stops at the first failing rule and reports it through ShowInputError, in the order
		// date, species, count, count against males plus females, stage, behaviour, method,
		// status.
		int Sum;
		
		if(IsEmptyDate(LibArt.DateBeob))
			return ShowInputError(txtArtBeobDate
					,"Das Beobachtungsdatum darf nicht leer sein.", Index);	
		
		if(LibArt.Artname == null)
			return ShowInputError(comboLibelArt
					,"Der Artname darf nicht leer sein.", Index);
		
		boolean ZeroAnzahlOK = false;
		
		// Status codes "XX" and "YY" allow an empty or zero count.
		if ((LibArt.Status != null) && (LibArt.Status.Code != null))
		{
			String StatusCode = LibArt.Status.Code.toString();
			if((StatusCode.compareTo("XX") == 0) 
					|| (StatusCode.compareTo("YY") == 0))
				ZeroAnzahlOK = true;
		}
		
		if(LibArt.Anzahl == null)
		{
			if(ZeroAnzahlOK == false)
				return ShowInputError(txtArtAnzahl
					,"Die Anzahl darf nicht leer sein.", Index);
		}
		else
		{
			if((LibArt.Anzahl <= 0) && (ZeroAnzahlOK == false))
				return ShowInputError(txtArtAnzahl
						,"Die Anzahl muss positiv sein.", Index);	
		}	
		
		// Males plus females may not exceed the count, with a missing count taken as 0. Example:
		// count 5, males 3, females 3 gives 6 > 5 and an error; with status "XX", no count and one
		// male, 1 > 0 fails as well.
		Sum = 0;
		
		if(LibArt.Male != null)
			Sum += LibArt.Male;
		if(LibArt.Female != null)
			Sum += LibArt.Female;
		
		if(Sum > ((LibArt.Anzahl == null) ? 0 : LibArt.Anzahl))
			return ShowInputError(txtArtAnzahl
					,"Die Anzahl darf nicht kleiner als männl. + weibl. sein.", Index);
		
		if(LibArt.Stadium == null)
			return ShowInputError(comboStadium
					,"Das Entwicklungsstadium darf nicht leer sein.", Index);
		
		if(LibArt.Verhalten == null)
			return ShowInputError(comboVerhalten
					,"Das Verhalten darf nicht leer sein.", Index);
		
		if(LibArt.Methodik == null)
			return ShowInputError(comboMethodik
					,"Die Methodik darf nicht leer sein.", Index);
		
		// Status may stay empty for entries with an ASK number
		if(LibArt.Status == null && LibArt.AskNr.length() == 0)
			return ShowInputError(comboStatus,
					"Der Status darf nicht leer sein.", Index);
		
		return true;
	}
	
	//----------------------------------------------------------------------
	//	CheckArtConstraints
	//----------------------------------------------------------------------
	protected boolean CheckArtConstraints()
	{	
		// Checks only the selected record, and only when the user may edit it; without a selection
		// GetActiveLibelleArt has already shown its warning and false is returned.
		CZalraTro.LibelleArt LibArt = GetActiveLibelleArt();
		if(LibArt == null)
			return false;
		
		if(LibArt.EditRight)
		{
			if(CheckSingleArt(LibArt,-1) == false)
				return false;
		}	
		
		return true;
	}
	
	//----------------------------------------------------------------------
	//	CheckAllConstraints
	//----------------------------------------------------------------------
	protected boolean CheckAllConstraints()
	{		
		// Walks the rows in view order, so the index passed on is a view row that ShowInputError
		// can select directly; records without edit right are skipped.
		int ArtCount = ArtTable.getRowCount();
		
		for (int idx = 0; idx < ArtCount; idx++)
		{
			CZalraTro.LibelleArt LibArt = 
					((ArtColn)ArtTable.getValueAt(idx, 0)).LibArt;
			
			// only check editable entries
			if(LibArt.EditRight)
			{
				if(CheckSingleArt(LibArt, idx) == false)
					return false;	
			}
		}
		
		// Allow No .Lebensraum Value if ASKNr
		if(txtFuoAskNr.getText().length() == 0)
		{
			Object Item = comboFuoLRType.getSelectedItem();
			String Text = (Item == null) ? "" : Item.toString();
			
			if(Text.length() == 0)
			{
				JOptionPane.showMessageDialog(this
						,"Der Lebensraum darf nicht leer sein.","Plausibilisierung"
						,JOptionPane.WARNING_MESSAGE);
				comboFuoLRType.requestFocus();
				return false;
			}	
		}
		
		if(txtFuoOrt.getText().length() == 0)
		{
			JOptionPane.showMessageDialog(this
					,"Die Ortsbeschreibung darf nicht leer sein.","Plausibilisierung"
					,JOptionPane.WARNING_MESSAGE);
			txtFuoOrt.requestFocus();
			return false;
		}
		
		// Location checks follow the record checks: habitat unless an ASK number is shown, a
		// non-empty place description, and at least one record.
		if(ArtCount < 1)
		{
			JOptionPane.showMessageDialog(this
					,"Es darf keinen Fundort ohne Arten geben."
					,"Plausibilisierung" ,JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	//----------------------------------------------------------------------
	//	valueChanged
	//----------------------------------------------------------------------
	public void valueChanged(ListSelectionEvent e)
	{
		//Ignore extra messages
        if(e.getValueIsAdjusting())
            return;

        // Loads the newly selected record into the detail fields unless a row removal asked to
        // skip exactly this one change.
        if(e.getSource() == ArtTable.getSelectionModel())
        {
        	if(NextArtChangeIgnore)
				NextArtChangeIgnore = false;
			else
				UpdateArtDetails();
        }
	}
	
	//----------------------------------------------------------------------
	//	MakeNewDate
	//----------------------------------------------------------------------
	protected Date MakeNewDate(String DateText)
	{
		// Strict parsing: a text that names no real date or time, such as day 31 in February,
		// returns null instead of rolling over.
		try {
			
			SimpleDateFormat TimeForm = new SimpleDateFormat(TimeFormat);
			TimeForm.setLenient(false);
			
			return TimeForm.parse(DateText);
		}
		catch(Throwable e)
		{
			return null;
		}
	}
	
	//----------------------------------------------------------------------
	//	Utf8EncodeStr
	//----------------------------------------------------------------------
	public String Utf8EncodeStr(String UniStr)
	{
		// Encodes the text as UTF-8 bytes and decodes them again with the platform default
		// charset; the result equals the input when that charset is UTF-8, otherwise each
		// non-ASCII character turns into several characters. The catch branch applies the listed
		// substitutions instead.
		String Utf8Str = "";
		
		try {
			Utf8Str = new String(UniStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			
			Utf8Str = UniStr;
			Utf8Str = Utf8Str.replaceAll("ä", "Ã¤");
			Utf8Str = Utf8Str.replaceAll("Ä", "Ã„");
			Utf8Str = Utf8Str.replaceAll("ö", "Ã¶");
			Utf8Str = Utf8Str.replaceAll("Ö", "Ã–");
			Utf8Str = Utf8Str.replaceAll("ü", "Ã¼");
			Utf8Str = Utf8Str.replaceAll("Ü", "Ãœ");
			Utf8Str = Utf8Str.replaceAll("ß", "ÃŸ");
		}
		
		return Utf8Str;
	}
	
	//----------------------------------------------------------------------
	//	MakeLibelleOrt
	//----------------------------------------------------------------------
	public ArtenFundort MakeLibelleOrt()
	{
		// Builds the structure passed to SaveLibellenFundort from the working location and every
		// table row; null when no location is loaded or anything fails, after an error message
		// box.
		CZalraTro.Fundort LibOrt = LibelleOrt;
		if(LibOrt == null)	return null;
		
		try {
			
			String Editor = LibelleMod.GetUserID();
			
			// The working location's place and note are overwritten with the current text area
			// contents, so they count as edited even if the save fails later.
			LibOrt.Ort = "";
			LibOrt.Kommentar = "";
			
			String Text = txtFuoKommentar.getText();
			if(Text.length() > 0)
				LibOrt.Kommentar = Text;
			
			Text = txtFuoOrt.getText();
			if(Text.length() > 0)
				LibOrt.Ort = Text;
			
			ArtenFundort XmlArtenFundort = new ArtenFundort();
			
			XmlArtenFundort.Fundort = LibelleMod.new Fundort(
					LibOrt.FuoID,
					new CPoint(LibOrt.Shape.PosX, LibOrt.Shape.PosY),
					LibOrt.AskNr,
					LibOrt.LRType,
					Utf8EncodeStr(LibOrt.Kommentar),
					Utf8EncodeStr(LibOrt.Ort),
					Utf8EncodeStr(LibOrt.UserID),
					Utf8EncodeStr(LibOrt.Vorname),
					Utf8EncodeStr(LibOrt.Name),
					LibOrt.DateEdit,
					LibOrt.DateCreate,
					Utf8EncodeStr(txtUsrKommentar.getText()),
					LibOrt.fuo_id_ask,
					LibOrt.app_guid,
					LibOrt.hoehe);
			
			// Rows are read in view order through column 0, whose ArtColn holds the record itself.
			int ArtenCount = ArtTable.getRowCount();
			ArrayList ArtenList = new ArrayList(ArtenCount);
			
			for (int idx = 0; idx < ArtenCount; idx++)
			{
				CZalraTro.LibelleArt OneArt = null;
				
					CZalraTro.LibelleArt LibArt = 
							((ArtColn)ArtTable.getValueAt(idx, 0)).LibArt;
					
					String DateCreate = LibArt.DateCreate;
					String DateEdit = LibArt.DateEdit;
					
					String DateBeob = "";
					
					// A non-empty observation date is converted by the module's
					// StringToXmlDateTime; an empty one is sent as "".
					if(LibArt.DateBeob.length() > 0)
						DateBeob = LibelleMod.StringToXmlDateTime(LibArt.DateBeob).toString();
					
					java.lang.Integer Anzahl = null;
					java.lang.Integer Male = null;
					java.lang.Integer Female = null;
					
					if(LibArt.Anzahl != null)
						Anzahl =  new java.lang.Integer(LibArt.Anzahl);
					if(LibArt.Male != null)
						Male =  new java.lang.Integer(LibArt.Male);
					if(LibArt.Female != null)
						Female =  new java.lang.Integer(LibArt.Female);
					
					OneArt = LibelleMod.new LibelleArt(
							LibOrt.FuoID,
							LibArt.ObjID,
							LibArt.LfuOK,
							LibArt.AskNr,
							LibArt.Artname,
							DateBeob,
							Anzahl,  
							Male,
							Female,
							LibArt.Stadium,
							LibArt.Methodik,
							LibArt.Status,
							LibArt.Verhalten,
							Utf8EncodeStr(LibArt.Kommentar),
							Utf8EncodeStr(LibArt.UserID),
							Utf8EncodeStr(LibArt.Vorname),
							Utf8EncodeStr(LibArt.Name),
							DateEdit,
							DateCreate,
							LibArt.nw_id_ask,
							LibArt.app_guid);
					
					// Own changed records, or changed LfU approval by controllers, are marked as edited
					if(LibArt.UserID.length() > 0 && 
							LibArt.UserID.compareTo(Editor) == 0)
					{
						// Own records are marked only when EditChanged reports a change. A holder
						// of the KontroLibelle right marks someone else's record when its LfuOK
						// differs from the loaded _LfuOK and nothing else was changed.
						if(LibArt.EditChanged())
							OneArt.Editiert = "ja";
					}
					else if(((ISecurity)(LibelleMod.GetMod())).CheckUserRight(CZalraTro.KontroLibelle))
					{
						if((LibArt.LfuOK != LibArt._LfuOK) && !(LibArt.EditChanged()))
							OneArt.Editiert = "ja";
					}
					
					ArtenList.add(OneArt);
			}
			
			XmlArtenFundort.ArtenList = ArtenList;
			
			return XmlArtenFundort ;
		} catch (Throwable ex) {
			
			String Msg = "MakeLibelleOrt " + ex.getClass().getName() + ": " + ex.getMessage();
			LibelleMod.MessageBox(Msg, JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
	
	//----------------------------------------------------------------------
	//	ClearArtlist
	//----------------------------------------------------------------------
	private void ClearArtlist()
	{
		// Shows the list tab first; that switch goes through the tab model's checks.
		if(ArtTabbedPane.getSelectedComponent() != ArtListPanel)
			ArtTabbedPane.setSelectedComponent(ArtListPanel);

		// Keeps the current sort so that SetArtModel can restore it on the next list.
		if(ArtTable.getRowSorter() != null)
		{
			List<? extends RowSorter.SortKey> 
				ReadOnlySortKeys = ArtTable.getRowSorter().getSortKeys();
			RecentSortKeys = new ArrayList<RowSorter.SortKey>(ReadOnlySortKeys);	
		}	
		
		// The placeholder model has one column, and GetActiveLibelleArt treats a model with only
		// one column as having no records.
		Object[] Header = new Object[1];
		Header[0] = " ";
		Object [][] Data = new Object[0][1];
		DefaultTableModel Model = new DefaultTableModel(Data, Header);
		ArtTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// Setting the model clears the selection; the flag stops that event from reading a record
		// from the placeholder. Without a selection there is no event, so the flag is reset after.
		NextArtChangeIgnore = true;
		ArtTable.setModel(Model);	
		NextArtChangeIgnore = false;
	}
	
	//----------------------------------------------------------------------
	//	SetArtlist
	//----------------------------------------------------------------------
	private void SetArtlist(ArrayList ArtenList)
	{	
		Object[] ArtItem = null;
		
		// Turns each record into a row of ArtPropCount ArtColn cells; an empty list clears the
		// table instead.
		ArrayList ArtList = new ArrayList(ArtenList.size());
		
		int len = ArtenList.size();
		for (int idx = 0; idx < len; idx++)
		{
			CZalraTro.LibelleArt LibArt = (CZalraTro.LibelleArt)ArtenList.get(idx);
			ArtItem = new Object[ArtPropCount];
			
			for (int coln = 0; coln < ArtPropCount; coln++)
				ArtItem[coln] = new ArtColn(LibArt,coln);
			
			ArtList.add(ArtItem);
		}
		
		if(ArtList.size() > 0)
			SetArtModel(ArtList);
		else {
			ClearArtlist();	
		}	
	}
	
	//----------------------------------------------------------------------
	//	SetArtModel
	//----------------------------------------------------------------------
	private void SetArtModel(ArrayList ArtList)
	{
			// Column names 'A' to 'K' (65 plus the index as a char) are placeholders that
			// SetArtHeaders replaces right after setModel.
			Object[] ArtColumns = new Object[ArtPropCount];
			
			for (int idx = 0; idx < ArtPropCount; idx++)
				ArtColumns[idx] = (char)(65+idx);
		
			Object[][] Data = new Object[ArtList.size()][0];
			Data = (Object[][])ArtList.toArray(Data);
			
			DefaultTableModel Model = new DefaultTableModel(Data, ArtColumns);
			ArtTable.setModel(Model);
			SetArtHeaders();
			
			// Runs once the model change has been processed: restores the remembered sort and
			// selects the first view row, whose selection event loads that record into the detail
			// fields.
			SwingUtilities.invokeLater(new Runnable() {
				
				public void run() {
					
					RowSorter Sorter = ArtTable.getRowSorter();
					
					if((Sorter instanceof TableRowSorter) && (RecentSortKeys != null))
					{
						((TableRowSorter)Sorter).setSortKeys(RecentSortKeys);
						((TableRowSorter)Sorter).setSortsOnUpdates(true);	
					}
					ArtTable.setRowSelectionInterval(0,0);	
				}
			});
	}
	
	//----------------------------------------------------------------------
	//	SetArtHeaders
	//----------------------------------------------------------------------
	private void SetArtHeaders()
	{
		int Col0 = 150; // Artname
		int Col1 = 80; // Date
		int Col2 = 60; // Anzahl, Männlich, Weiblich
		
		// With auto-resize off the fixed widths below are kept and the table scrolls horizontally.
		ArtTable.setAutoResizeMode(ArtTable.AUTO_RESIZE_OFF);
		
		ArtTable.SetColumnInfo(0,"Artname", Col0);
		ArtTable.SetColumnInfo(1,"Beobachtung", Col1);
		ArtTable.SetColumnInfo(2,"Anzahl", Col2);
		ArtTable.SetColumnInfo(3,"Männl.", Col2);
		ArtTable.SetColumnInfo(4,"Weibl.", Col2);
		ArtTable.SetColumnInfo(5,"Stadium", Col1);
		ArtTable.SetColumnInfo(6,"Methodik", Col1);
		ArtTable.SetColumnInfo(7,"Status", Col0);
		ArtTable.SetColumnInfo(8,"Verhalten", Col0);
		ArtTable.SetColumnInfo(9,"Kommentar", Col0);
		ArtTable.SetColumnInfo(10,"Bearbeiter", Col0);
	}
	
	//----------------------------------------------------------------------
	//	SetBackColor
	//----------------------------------------------------------------------
	private void SetBackColor(boolean Enabled)
	{
		// Fields turn white when they can be edited, and always in view mode; in edit mode a
		// record without edit right gets the panel's background.
		Color Back = this.getBackground();
		Color Edit = (Mode != CZalraTro.ModeEdit) ? Color.white : ((Enabled) ? Color.white : Back);
		
		txtArtBeobDate.setBackground(Edit);
		txtArtAnzahl.setBackground(Edit);
		txtArtMale.setBackground(Edit);
		txtArtFemale.setBackground(Edit);
		txtArtKommentar.setBackground(Edit);
		
		comboLibelArt.setBackground(Edit);
		comboLibelArt.getEditor().getEditorComponent().setBackground(Edit);
		comboStadium.setBackground(Edit);
		comboStadium.getEditor().getEditorComponent().setBackground(Edit);
		comboStatus.setBackground(Edit);
		comboStatus.getEditor().getEditorComponent().setBackground(Edit);
		comboVerhalten.setBackground(Edit);
		comboVerhalten.getEditor().getEditorComponent().setBackground(Edit);
		comboMethodik.setBackground(Edit);
		comboMethodik.getEditor().getEditorComponent().setBackground(Edit);
	}
	
	//----------------------------------------------------------------------
	//	SetArtEditEnabled
	//----------------------------------------------------------------------
	private void SetArtEditEnabled(boolean Enabled)
	{
		// A record without edit right hides the calendar button and disables every detail field;
		// the approval checkbox is not touched.
		ArtDatePicker.setVisible(Enabled);
		
		txtArtBeobDate.setEnabled(Enabled);
		comboLibelArt.setEnabled(Enabled);
		txtArtAnzahl.setEnabled(Enabled);
		txtArtMale.setEnabled(Enabled);	
		txtArtFemale.setEnabled(Enabled);
		comboStadium.setEnabled(Enabled);
		comboStatus.setEnabled(Enabled);
		comboVerhalten.setEnabled(Enabled);
		comboMethodik.setEnabled(Enabled);
		txtArtKommentar.setEnabled(Enabled);
	}
	
	//----------------------------------------------------------------------
	//	SetArtenFundort
	//----------------------------------------------------------------------
	public void SetArtenFundort(ArtenFundort LibellenOrt)
	{
		try
		{
			// Builds a fresh working location from the loaded one with an empty user note, shows
			// its fields, then fills the table with its records; failures are only printed.
			CZalraTro.Fundort SrcFundort = (CZalraTro.Fundort)LibellenOrt.Fundort;
			
			LibelleOrt = LibelleMod.new Fundort(
				SrcFundort.FuoID,
				SrcFundort.Shape,
				SrcFundort.AskNr,
				SrcFundort.LRType,
				SrcFundort.Kommentar,
				SrcFundort.Ort,
				SrcFundort.UserID,
				SrcFundort.Vorname,
				SrcFundort.Name,
				SrcFundort.DateEdit,
				SrcFundort.DateCreate,
				"",
				SrcFundort.fuo_id_ask,
				SrcFundort.app_guid,
				SrcFundort.hoehe
				);	
			UpdateFuoDetails();
			SetArtlist(LibellenOrt.ArtenList);
		}
		catch(Throwable ex){
			ex.printStackTrace();
		}
	}
	
	//----------------------------------------------------------------------
	//	SetToolDeselected
	//----------------------------------------------------------------------
	public void SetToolDeselected(String NewActiveToolID)
	{
		// A tool ID that belongs to this panel keeps its button selected; any other ID, or null,
		// clears the button group.
		CToggleButton ToolbarButton = null;
		
		if(NewActiveToolID != null)
			ToolbarButton = (CToggleButton)EditTools.get(NewActiveToolID);
		
		if(ToolbarButton == null)
			ToolButtons.clearSelection();
		
		// Import stays possible only while the update tool is the one being activated.
		if(NewActiveToolID != CZalraTro.TOOL_UPDATE)
			SetImportEnabled(false);
	}
	
	//----------------------------------------------------------------------
	//	UpdateFuoDetails
	//----------------------------------------------------------------------
	protected void UpdateFuoDetails()
	{
		// Resets every location field first, so that nothing from the previous location remains,
		// then locks or fills them depending on whether a location is loaded.
		Color Back = this.getBackground();
		
		txtUsrKommentar.setText("");
		txtFuoUser.setText("");
		txtFuoCreateDate.setText("");
		txtFuoEditDate.setText("");
		txtFuoAskNr.setText("");
		comboFuoLRType.setSelectedItem(null);
		
		txtFuoKommentar.setText("");
		txtFuoOrt.setText("");
		
		if(LibelleOrt == null)
		{
			txtUsrKommentar.setEditable(false);
			txtUsrKommentar.setBackground(Back);
			txtFuoKommentar.setEditable(false);
			txtFuoKommentar.setBackground(Back);
			txtFuoOrt.setEditable(false);
			txtFuoOrt.setBackground(Back);
			
			if(Mode == CZalraTro.ModeEdit)
			{
				comboFuoLRType.setEnabled(false);
				comboFuoLRType.getEditor().getEditorComponent().setBackground(Back);	
			}
		}
		else
		{
			// In edit mode a location without edit right gets the panel's background; in view mode
			// fields stay white.
			Color Edit = (Mode != CZalraTro.ModeEdit) ? Color.white :
									((LibelleOrt.EditRight) ? Color.white : Back);
			
			txtFuoUser.setText(LibelleOrt.Vorname + " " + LibelleOrt.Name);
			
			// Stored dates pass through the module's Gregorian2TimeStamp and XmlDateTimeToString
			// before display.
			txtFuoCreateDate.setText(LibelleMod.XmlDateTimeToString( 
					LibelleMod.Gregorian2TimeStamp(LibelleOrt.DateCreate)));
			txtFuoEditDate.setText(LibelleMod.XmlDateTimeToString( 
					LibelleMod.Gregorian2TimeStamp(LibelleOrt.DateEdit)));
			
			txtFuoAskNr.setText(LibelleOrt.AskNr);
			txtFuoKommentar.setText(LibelleOrt.Kommentar);
			txtFuoKommentar.setBackground(Edit);
			txtFuoOrt.setText(LibelleOrt.Ort);
			txtFuoOrt.setBackground(Edit);
			
			if(Mode == CZalraTro.ModeEdit)
				comboFuoLRType.setEnabled(LibelleOrt.EditRight);
			else
			{
				// View mode has no code lists, so the habitat combo holds just the location's own
				// code.
				CCodeEntry[] CodeList = new CCodeEntry[1];
				CodeList[0] = LibelleOrt.LRType;
				comboFuoLRType.setModel(new DefaultComboBoxModel<CCodeEntry>(CodeList));
			}
			
			comboFuoLRType.setBackground(Edit);
			comboFuoLRType.getEditor().getEditorComponent().setBackground(Edit);
			
			comboFuoLRType.setSelectedItem(LibelleOrt.LRType);
			
			boolean EditRight = ((LibelleOrt.EditRight == false) || (Mode != CZalraTro.ModeEdit)) ? false : true;
			
			// The user note takes input only when the location's own fields are locked, and then
			// its limit is recomputed.
			txtUsrKommentar.setEditable(!EditRight);
			if(EditRight)
				txtUsrKommentar.setBackground(Back);
			else
			{
				txtUsrKommentar.setBackground(Color.white);
				
				// Example: with TxtLen 7998, a note of 1000 characters and user names of 5 and 7
				// characters, the limit becomes 7998 - 1000 - 5 - 7 - 28 = 6958; any failure keeps
				// the previous limit.
				try {
					// Remaining length for the user note
					((FixedSizeDocument)txtUsrKommentar.getDocument()).max = 
						TxtLen - LibelleOrt.Kommentar.length() - 
						LibelleMod.GetUserFirstName().length() - 
						LibelleMod.GetUserLastName().length() - 28;
				}
				catch (Throwable e) {}
			}
			
			txtFuoKommentar.setEditable(EditRight);
			txtFuoOrt.setEditable(EditRight);
		}
	}
	
	//----------------------------------------------------------------------
	//	GetActiveLibelleArt
	//----------------------------------------------------------------------
	protected CZalraTro.LibelleArt GetActiveLibelleArt()
	{
		try {
			// Maps the selected view row to its model row and returns the record in its first
			// cell. A model with only one column is the empty placeholder and counts as no
			// selection.
			int SelRow = ArtTable.getSelectedRow();
			if(SelRow >= 0 && ArtTable.getModel().getColumnCount() > 1)
			{
				int ModRow = ArtTable.convertRowIndexToModel(SelRow);
				return ((ArtColn)ArtTable.getModel().getValueAt(ModRow, 0)).LibArt;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
            // Every caller that runs without a selected row therefore triggers this warning before
            // getting null.
            String Msg = "Wählen Sie zuerst einen Artnachweis zur weiteren Bearbeitung aus\n"
            	+ "oder erstellen Sie mit [Neu] einen neuen Artnachweis.";
            
			JOptionPane.showMessageDialog(this, Msg, "Auswahl Artnachweis", JOptionPane.WARNING_MESSAGE);
		
		return null;
	}
	
	//----------------------------------------------------------------------
	//	UpdateArtDetails
	//----------------------------------------------------------------------
	protected void UpdateArtDetails()
	{
		CZalraTro.LibelleArt LibArt = GetActiveLibelleArt();
		
		if(LibArt != null)
		{
			// Fills the detail tab from the selected record; each setText also fires the field's
			// document listener, which writes the same value back into this record.
			txtArtUser.setText(LibArt.Vorname +" "+ LibArt.Name);
			
			txtArtCreateDate.setText(LibelleMod.XmlDateTimeToString(
				LibelleMod.Gregorian2TimeStamp(LibArt.DateCreate)));
			
			txtArtEditDate.setText(LibelleMod.XmlDateTimeToString(
				LibelleMod.Gregorian2TimeStamp(LibArt.DateEdit)));
			
			txtArtBeobDate.setText(LibArt.DateBeob);
			
			LfuOK.setSelected(LibArt.LfuOK);
			
			if(Mode != CZalraTro.ModeEdit)
			{
				// Read-only view: each combo only holds the current value
				CCodeEntry[] CodeList = new CCodeEntry[1];
				CodeList[0] = LibArt.Artname;
				comboLibelArt.setModel(new DefaultComboBoxModel<CCodeEntry>(CodeList));
				
				CodeList = new CCodeEntry[1];
				CodeList[0] = LibArt.Stadium;
				comboStadium.setModel(new DefaultComboBoxModel<CCodeEntry>(CodeList));
				
				CodeList = new CCodeEntry[1];
				CodeList[0] = LibArt.Status;
				comboStatus.setModel(new DefaultComboBoxModel<CCodeEntry>(CodeList));
				
				CodeList = new CCodeEntry[1];
				CodeList[0] = LibArt.Verhalten;
				comboVerhalten.setModel(new DefaultComboBoxModel<CCodeEntry>(CodeList));
				
				CodeList = new CCodeEntry[1];
				CodeList[0] = LibArt.Methodik;
				comboMethodik.setModel(new DefaultComboBoxModel<CCodeEntry>(CodeList));
			}
			comboLibelArt.setSelectedItem(LibArt.Artname);
			
			// String.valueOf on a null Integer gives "null", which the digit-only document filter
			// removes, so the field ends up empty and the listener stores null again.
			txtArtAnzahl.setText(String.valueOf(LibArt.Anzahl));
			txtArtMale.setText(String.valueOf(LibArt.Male));
			txtArtFemale.setText(String.valueOf(LibArt.Female));
			
			comboStadium.setSelectedItem(LibArt.Stadium);
			comboStatus.setSelectedItem(LibArt.Status);
			comboVerhalten.setSelectedItem(LibArt.Verhalten);
			comboMethodik.setSelectedItem(LibArt.Methodik);
			
			txtArtKommentar.setText(LibArt.Kommentar);
		}
	}
	
	//----------------------------------------------------------------------
	//	UpdateTextField
	//----------------------------------------------------------------------
	public void UpdateTextField(JTextField TextField, Object Value)
	{
		// A Date is written as its first 10 characters in TimeFormat, dd.MM.yyyy; null gives "".
		// The text is replaced only when it differs from the trimmed current text, which avoids
		// needless document events.
		String Text = "";
		
		if(Value != null)
		{
			if(Value instanceof Date)
			{
				Text = new SimpleDateFormat(TimeFormat).format(Value
						).substring(0, 10);
			}
			else
				Text = Value.toString();
		}
		if(TextField.getText().trim().compareTo(Text) != 0)
			TextField.setText(Text);
	}
	
	//----------------------------------------------------------------------
	//	GetLibelleOrt
	//----------------------------------------------------------------------
	protected CPoint GetLibelleOrt()
	{	
		// Returns a new CPoint with the location's coordinates, or null when none is loaded or its
		// shape is not a CPoint.
		if(LibelleOrt != null && (LibelleOrt.Shape instanceof CPoint)) 
			return new CPoint(LibelleOrt.Shape.PosX, LibelleOrt.Shape.PosY);
		return null;
	}
	
	//----------------------------------------------------------------------
	//	GetFuoUserID
	//----------------------------------------------------------------------
	protected String GetFuoUserID()
	{
		// Empty string when no location or no user is set.
		String FuoUserID = "";
		
		if(LibelleOrt != null && LibelleOrt.UserID != null) 
			FuoUserID = new String(LibelleOrt.UserID);
	
		return FuoUserID;
	}
	
	//----------------------------------------------------------------------
	//	GetGeoPos
	//----------------------------------------------------------------------
	private CPoint GetGeoPos(Point WndPos)
	{
		CPoint GeoPos = new CPoint(Double.NaN,Double.NaN);
		
		if(Double.isNaN(GeoPos.PosX) && Double.isNaN(GeoPos.PosY))
		{	
			// Pixel position to map coordinates through ImgInfo; when InternEPSG is 25832 Z32Ofs
			// is subtracted from X, and DrawPoint adds it back before drawing.
			GeoPos.PosX = ImgInfo.WndXGeo(WndPos.x);
			if(LibelleMod.InternEPSG == 25832)
				GeoPos.PosX -= LibelleMod.Z32Ofs;
			
			GeoPos.PosY = ImgInfo.WndYGeo(WndPos.y);
		}
		
		return GeoPos;
	}
	
	//----------------------------------------------------------------------
	//	DrawPoint
	//----------------------------------------------------------------------
	private void DrawPoint (
		Graphics g, AffineTransform t, CPoint Point, CPoint Orig,
		Color OrigColor, Color AreaColor, Color BorderColor)
	{
		Point2D Org = new Point2D.Double();
		Point2D Trans = new Point2D.Double();
		// Geo coordinates, with Z32Ofs added to X, are mapped to screen pixels by the map's
		// transform.
		Org.setLocation(Point.PosX+LibelleMod.Z32Ofs, Point.PosY);
		t.transform(Org,Trans);
		
		// Radius 8 gives a diameter of 17; a rounded rectangle with arcs of 16 fills a disc 17
		// pixels wide, outlined by a 16 pixel oval.
		int Radius = 8;
		int Diameter = 2 * Radius + 1;
		
		// Original position before moving
		if(Orig != null)
		{
			Point2D OrigOrg = new Point2D.Double();
			Point2D OrigTrans = new Point2D.Double();
			OrigOrg.setLocation(Orig.PosX+LibelleMod.Z32Ofs, Orig.PosY);
			t.transform(OrigOrg,OrigTrans);
			
			// Adding 0.5 before the int cast rounds the non-negative pixel values to the nearest
			// integer.
			int PosX = (int)(OrigTrans.getX() + 0.5);
			int PosY = (int)(OrigTrans.getY() + 0.5);
			
			g.setColor(OrigColor);
			g.fillRoundRect(PosX-Radius,PosY-Radius,Diameter,Diameter,Diameter-1,Diameter-1);
			g.setColor(BorderColor);
			g.drawOval(PosX-Radius,PosY-Radius,Diameter-1,Diameter-1);
		}	
		
		int PosX = (int)(Trans.getX() + 0.5);
		int PosY = (int)(Trans.getY() + 0.5);
		
		g.setColor(AreaColor);
		g.fillRoundRect(PosX-Radius,PosY-Radius,Diameter,Diameter,Diameter-1,Diameter-1);
		g.setColor(BorderColor);
		g.drawOval(PosX-Radius,PosY-Radius,Diameter-1,Diameter-1);
	}
	
	//----------------------------------------------------------------------
	//	OnPaint
	//----------------------------------------------------------------------
	protected void OnPaint(Graphics g, AffineTransform t)
	{
		if(LibelleOrt != null && LibelleOrt.Shape != null)
		{
			// The original position (_Shape) is drawn first, so after a move the current marker
			// lies on top.
			DrawPoint(g, t, LibelleOrt.Shape, LibelleOrt._Shape, 
					OrigColor, AreaColor, BorderColor);
		}	
	}
	
	//----------------------------------------------------------------------
	//	OnMousePressed
	//----------------------------------------------------------------------
	void OnMousePressed(MouseEvent e)
	{
		// Only left clicks while this panel is showing in edit mode and a CLibelleTool is the
		// active map tool are handled.
		if(Mode != CZalraTro.ModeEdit)	return;
		
		IExternTool Tool = LibelleMod.GetMod().getActiveTool();
		
		if(!(Tool instanceof CLibelleTool) || !isShowing())
			return;
		
		Point Pos = e.getPoint();
		
    	int Mask = e.getModifiers();
        if((Mask & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK)
        {
    		CPoint GeoPos = GetGeoPos(Pos);
    		
    		String InfoMsg = "";
    		String InfoTitle = "Libellen Modul";
			
    		// With no location loaded the click searches a box 18 pixels wide around it: no hit
    		// starts a new location at the click point, one hit is loaded, and several hits only
    		// fill the query list.
    		if(LibelleOrt == null)
			{
    			Point dMin = new Point(Pos.x - 9,Pos.y + 9);
    			Point dMax = new Point(Pos.x + 9,Pos.y - 9);
    			
				CPoint GeoMin = GetGeoPos(dMin);
				CPoint GeoMax = GetGeoPos(dMax);
				
				ArrayList<ArtenFundort> LibellenOrte = 
					LibelleMod.SelectLibellenFundorte(
						GeoMin.PosX, GeoMin.PosY, GeoMax.PosX, GeoMax.PosY);
				
				if(LibellenOrte == null || LibellenOrte.size() < 1)
				{
	        		LibelleOrt = LibelleMod.new Fundort();
	        		InfoMsg = "Neuen Fundort angelegt";
	        		LibelleOrt.Shape = GeoPos;
	        		UpdateFuoDetails();
				}
				else
				{
					// Each query-list row has 12 cells, of which only 10 (location ID) and 11
					// (place text) are filled; OnImportLibelleOrt later reads cell 10 of the
					// chosen row as the identifier.
					Object[][] Data = new Object[LibellenOrte.size()][12];
					
					int len = LibellenOrte.size();
					for (int idx = 0; idx < len; idx++)
					{
						ArtenFundort LibOrt = LibellenOrte.get(idx);
						Data[idx][10]
							= String.valueOf(((CZalraTro.Fundort)LibOrt.Fundort).FuoID);
						Data[idx][11]
							= ((CZalraTro.Fundort)LibOrt.Fundort).Ort;
					}	
				    
				    String IdentName = LibelleMod.GetIdentName();
				    String LayerName = LibelleMod.GetLayerName();
				    String QuerySvc = LibelleMod.GetQuerySvc();
				    
				    LibelleMod.GetMod().modifySelection(
				    		QuerySvc, LayerName, false, IdentName, Data, 1);
				    
				    // With several hits the method returns here, before the save button is
				    // enabled, so the user must pick one and use Import.
				    if(LibellenOrte.size() > 1)
				    {
				    	String Msg = 
				    	"Es wurde mehr als ein Fundort gefunden.\n"
			    		+ "\n"
			    		+ "Zoomen Sie näher heran, um die Fundorte besser zu differenzieren,\n"
			    		+ "oder markieren Sie in der Abfrageliste den gewünschten Fundort und\n"
			    		+ "übernehmen Sie ihn mit der Schaltfläche [Einlesen] im Eingabefenster.";
			    		
						JOptionPane.showMessageDialog(this, Msg, "Fundortauswahl", JOptionPane.INFORMATION_MESSAGE);
						return;
				    }
				    
					SetArtenFundort(LibellenOrte.get(0));
				}
			}
	    	else if(LibelleOrt.EditRight)
	    	{
	    		Object[] Options = {"Ja", "Nein"};
	    		String Msg = "Wollen Sie den Fundort wirklich verschieben?\n"
	    			+ "\n"
	    			+ "Zur Bearbeitung eines anderen Fundortes muss die aktuelle\n"
	    			+ "Bearbeitung zuerst gespeichert oder abgebrochen werden.";
	    		
	    		int Answer = JOptionPane.showOptionDialog(this,
	    			    Msg, "Verschiebebestätigung"
	    			    ,JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
	    			    null, Options, Options[0]);
	    		if(Answer == 0)
	    			LibelleOrt.Shape = GeoPos;
	    	}
			else
	    	{
				String Msg = 
				"Sie können nur eigene Fundorte in der Karte verschieben!\n"
				+ "\n"
				+ "Zur Bearbeitung eines anderen Fundortes muss die aktuelle\n"
				+ "Bearbeitung zuerst gespeichert oder abgebrochen werden."; 
					
				JOptionPane.showMessageDialog(this, Msg,"Verschiebehinweis", JOptionPane.WARNING_MESSAGE);
			}
    		
		    // After any handled click the save button is enabled and import disabled; the
		    // new-location message appears only after the map has been repainted.
		    if(comboFuoLRType.isEnabled())
		    	comboFuoLRType.requestFocus();
		    
		    storeButton.setEnabled(true);
		    SetImportEnabled(false);
		    
		    LibelleMod.GetMod().repaintNow();
				
		    if(InfoMsg.length() > 0)
		    {
		    	JOptionPane.showMessageDialog(this,
			    		InfoMsg, InfoTitle, JOptionPane.INFORMATION_MESSAGE);
		    }
        }
	}
	
	//----------------------------------------------------------------------
	//	AliasComparator
	//----------------------------------------------------------------------
	class AliasComparator implements Comparator 
	{
		Comparator GermanComp = null;
		
		public AliasComparator(){
			// Compares the items' toString texts with German collation, so that umlauts sort next
			// to their base letters.
			GermanComp = Collator.getInstance(Locale.GERMAN); 
		}
		
		public int compare(Object One, Object Other) 
		{
			return GermanComp.compare(One.toString(),Other.toString());
		}
	}
	
	//----------------------------------------------------------------------
	//	OnEditArtButtonClick
	//----------------------------------------------------------------------
	void OnEditArtButtonClick()
	{
		// Opens the detail tab only when a row is selected; artEditButton stays unset, so the tab
		// model treats the visit as an edit.
		CZalraTro.LibelleArt editLibArt = GetActiveLibelleArt();
		if(editLibArt != null)
			ArtTabbedPane.setSelectedComponent(ArtPanel);
	}
	
	//----------------------------------------------------------------------
	//	OnNewArtButtonClick
	//----------------------------------------------------------------------
	void OnNewArtButtonClick()
	{
		// A new record needs a loaded location.
		if(LibelleOrt == null)
		{
			LibelleMod.MessageBox("Ein neuer Artnachweis kann erst erstellt werden,\n" +
					"wenn zuerst ein Fundort ausgewählt wurde.");
			return;
		}
		
		// Set before the tab switch so the tab model keeps it and cancelArtButton later removes
		// the row instead of restoring it.
		artEditButton = newArtButton;
		
		CZalraTro.LibelleArt newLibArt = LibelleMod.new LibelleArt();
		
		Object[] ArtItem = new Object[ArtPropCount];

		for (int coln = 0; coln < ArtPropCount; coln++) {
			ArtItem[coln] = new ArtColn(newLibArt,coln);
		}
		
		// An empty table still holds the one-column placeholder, so a real model is built with
		// this single row; otherwise the row is appended and the sorter re-sorts.
		if(ArtTable.getRowCount() < 1)
		{
			ArrayList ArtList = new ArrayList();
			ArtList.add(ArtItem);
			SetArtModel(ArtList);
		}
		else
		{
			Object[][] TableRows = new Object[1][];
			TableRows[0] = ArtItem;
            
			try {
				ArtTable.AddData(TableRows);
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
			
			if(ArtTable.getRowSorter() != null)
				ArtTable.getRowSorter().allRowsChanged();
		}	
		
		// Select ModelRow
		int ModIdx = ArtTable.getRowCount() - 1;
		int SelIdx = ArtTable.convertRowIndexToView(ModIdx);
		ArtTable.setRowSelectionInterval(SelIdx,SelIdx);
		ArtTabbedPane.setSelectedComponent(ArtPanel);
	}
	
	//----------------------------------------------------------------------
	//	OnCopyArtButtonClick
	//----------------------------------------------------------------------
	void OnCopyArtButtonClick()
	{
		CZalraTro.LibelleArt copyLibArt = GetActiveLibelleArt();
		if(copyLibArt != null)
		{
			artEditButton = copyArtButton;
			
			// Parameters follow the order used in MakeLibelleOrt: zero location and record IDs, no
			// approval, no ASK number, the observed values copied, the current user as owner,
			// empty edit and create dates and no ASK or app identifiers.
			CZalraTro.LibelleArt newLibArt = LibelleMod.new LibelleArt(
				0, 0, false, "", 
				copyLibArt.Artname,
				copyLibArt.DateBeob,  
				copyLibArt.Anzahl,
				copyLibArt.Male,
				copyLibArt.Female,
				copyLibArt.Stadium,
				copyLibArt.Methodik,
				copyLibArt.Status,
				copyLibArt.Verhalten,
				copyLibArt.Kommentar,
				LibelleMod.GetUserID(),
				LibelleMod.GetUserFirstName(),
				LibelleMod.GetUserLastName(),
				"", "", null, null);	
			
			Object[] ArtItem = new Object[ArtPropCount];

			for (int coln = 0; coln < ArtPropCount; coln++)
				ArtItem[coln] = new ArtColn(newLibArt,coln);
			
			Object[][] TableRows = new Object[1][];
			TableRows[0] = ArtItem;

			try {
				ArtTable.AddData(TableRows);
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
			
			if(ArtTable.getRowSorter() != null)
				ArtTable.getRowSorter().allRowsChanged();
			
			// Select ModelRow
			int ModIdx = ArtTable.getRowCount() - 1;
			int SelIdx = ArtTable.convertRowIndexToView(ModIdx);
			ArtTable.setRowSelectionInterval(SelIdx,SelIdx);
			ArtTabbedPane.setSelectedComponent(ArtPanel);
		}	
	}
	
	//----------------------------------------------------------------------
	//	OnDelArtButtonClick
	//----------------------------------------------------------------------
	void OnDelArtButtonClick()
	{
		// The row to remove is the selected view row; deleting needs edit right and a
		// confirmation.
		int[] DelRows = new int[1];
		DelRows[0] = ArtTable.getSelectedRow();
		
		CZalraTro.LibelleArt delLibArt = GetActiveLibelleArt();
		
		if(delLibArt != null)
		{
			String ArtName = 
				(delLibArt.Artname == null) ? "" : delLibArt.Artname.toString();
			
			if(delLibArt.EditRight)
			{
				if(JOptionPane.showConfirmDialog(LibelleMod.GetMod().getToplevelFrame(),
					"Wollen Sie Libellenart '" + ArtName + "' wirklich entfernen?", "Bestätigung zum Entfernen",
			        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
						== JOptionPane.YES_OPTION)
				{
					try
					{
						// With more rows, the flag makes valueChanged skip the cleared selection
						// before the row is removed; the last row is removed by clearing the whole
						// list.
						if(ArtTable.getRowCount() > 1)
						{
							NextArtChangeIgnore = true;
							ArtTable.clearSelection();
							ArtTable.RemoveRows(DelRows);
							
							if(ArtTable.getRowSorter() != null)
								ArtTable.getRowSorter().allRowsChanged();
						}	
						else
							ClearArtlist();	
					}
					catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
			}
			else
			{
				LibelleMod.MessageBox(
					"Sie können die Libellenart '" + ArtName + "' nicht entfernen,\n" +
					"weil sie von einem anderen Kartierer digitalisiert wurde.",JOptionPane.INFORMATION_MESSAGE);
			}
		}	
	}
	
	//----------------------------------------------------------------------
	//	OnUpdateButtonClick
	//----------------------------------------------------------------------
	void OnUpdateButtonClick()
	{
		// Import is offered only while no location is loaded; then the module's update tool is
		// activated on the map.
		SetImportEnabled(LibelleOrt == null);
		
		LibelleMod.GetMod().setActiveTool(LibelleMod.ToolUpdate);	
	}
	
	//----------------------------------------------------------------------
	//	SetToolActive
	//----------------------------------------------------------------------
	void SetToolActive()
	{
		IExternTool Tool = LibelleMod.GetMod().getActiveTool();
		
		// Selects the update button and runs its handler unless the update tool is already active.
		if(Tool != LibelleMod.ToolUpdate)
		{
			updateButton.setSelected(true);
			OnUpdateButtonClick();
		}
	}
	
	//----------------------------------------------------------------------
	//	SetImportEnabled
	//----------------------------------------------------------------------
	void SetImportEnabled(boolean Enabled)
	{
		importButton.setEnabled(Enabled);
	}
	
	//----------------------------------------------------------------------
	//	OnImportLibelleOrt
	//----------------------------------------------------------------------
	void OnImportLibelleOrt()
	{
		// The selected feature's cell 3 must name this module's query service and cell 10 holds
		// the location identifier passed to SelectLibellenFundort.
		Object[] SelObject = LibelleMod.GetMod().getSelectedFeature();
		
		if(SelObject == null)
		{
			LibelleMod.MessageBox("Kein Objekt zum Einlesen ausgewählt.");
		}
		else
		{	
			String QuerySvc = (String)SelObject[3];
			
			if(LibelleMod.GetQuerySvc().compareTo(QuerySvc) != 0)
			{
				LibelleMod.MessageBox("Ausgewähltes Objekt ist kein Libellen Fundort.");
			}	
			else
			{
			    String Ident = (String)SelObject[10];
			    ArtenFundort LibOrt = LibelleMod.SelectLibellenFundort(Ident);
				SetArtenFundort(LibOrt);
				
				storeButton.setEnabled(true);
				SetImportEnabled(false);
				LibelleMod.GetMod().repaintNow();
			}
		}
	}
	
	//----------------------------------------------------------------------
	//	OnSaveLibelleOrt
	//----------------------------------------------------------------------
	void OnSaveLibelleOrt()
	{
		// Saving requires the active CLibelleTool and a visible panel; nothing happens when the
		// checks fail.
		IExternTool Tool = LibelleMod.GetMod().getActiveTool();
		if(!(Tool instanceof CLibelleTool) || !isShowing())
			return;
		
		if(CheckAllConstraints())
		{
				SetImportEnabled(false);
				storeButton.setEnabled(false);
				
				// Record buttons are disabled while the save runs and enabled again afterwards,
				// whether it succeeds or fails.
				editArtButton.setEnabled(false);
				newArtButton.setEnabled(false);
				delArtButton.setEnabled(false);

				ArtenFundort ArtenOrt = MakeLibelleOrt();
				
				// On success the location and table are cleared and the map image reloaded; on
				// failure the location stays loaded and the save button is enabled again.
				if(LibelleMod.SaveLibellenFundort(ArtenOrt))
				{
					LibelleOrt = null;
					UpdateFuoDetails();
					ClearArtlist();
					
					updateButton.setEnabled(true);
					SetImportEnabled(Tool == LibelleMod.ToolUpdate);
					
					LibelleMod.GetMod().updateImage();
				}
				else
				{
					SetImportEnabled(false);
					storeButton.setEnabled(true);
				}
			
			editArtButton.setEnabled(true);
			newArtButton.setEnabled(true);
			delArtButton.setEnabled(true);
		}
	}
	
	//----------------------------------------------------------------------
	//	OnCancelEdit
	//----------------------------------------------------------------------
	void OnCancelEdit()
	{
		// Drops the loaded location and its records without asking and without sending anything to
		// the module.
		LibelleOrt = null;
		
		UpdateFuoDetails();
		ClearArtlist();
		
		storeButton.setEnabled(false);
		
		updateButton.setEnabled(true);
		
		IExternTool Tool = LibelleMod.GetMod().getActiveTool();
		
		SetImportEnabled(Tool == LibelleMod.ToolUpdate);
		LibelleMod.GetMod().repaintNow();
	}
	
	//----------------------------------------------------------------------
	//	FocusTraversalOrder
	//----------------------------------------------------------------------
	class FocusTraversalOrder extends FocusTraversalPolicy {

		/**
		 * Default components tried in getDefaultComponent before falling back to the first valid
		 * component of the list.
		 */
		private Component StdDefault = null;
		private Component AltDefault = null;
		private Vector<Component> Order = null;
		
		public FocusTraversalOrder(Vector<Component> Order)
		{
			this(Order,null,null);
		}
		
		public FocusTraversalOrder(Vector<Component> Order
				,Component StdDefault)
		{
			this(Order, StdDefault, null);
		}
		
		public FocusTraversalOrder(Vector<Component> Order
				,Component StdDefault, Component AltDefault)
		{
			// Keeps its own copy of the list, so later changes to the caller's vector do not
			// affect the order.
			this.Order = new Vector<Component>(Order.size());
			this.Order.addAll(Order);
			
			this.StdDefault = StdDefault;
			this.AltDefault = AltDefault;
		}
		
		@Override
		public Component getDefaultComponent(Container aContainer) {
			if(StdDefault != null && IsCompValid(StdDefault))
				return StdDefault;
			if(AltDefault != null && IsCompValid(AltDefault))
				return AltDefault;
			return getFirstComponent(aContainer);
		}
		
		@Override
		public Component getFirstComponent(Container aContainer) {
			return GetNext(null);
		}

		@Override
		public Component getLastComponent(Container aContainer) {
			return GetPrev(null);
		}

		@Override
		public Component getComponentAfter(Container aContainer,
				Component aComponent) {
			return GetNext(aComponent);
		}

		@Override
		public Component getComponentBefore(Container aContainer,
				Component aComponent) {
			return GetPrev(aComponent);
		}
		
		protected boolean IsCompValid(Component Comp)
		{
			// A component counts only when it is enabled, showing and, for text components,
			// editable; an accepted component is also repainted.
			if(Comp.isEnabled() && Comp.isShowing())
			{
				if((Comp instanceof JTextComponent) 
						&& !((JTextComponent)Comp).isEditable())
						return false;
				Comp.repaint();
				return true;
			}
			return false;
		}
		
		protected Component GetNext(Component Start)
		{
			// Starts after Start, or at the beginning when Start is null, and returns the next
			// valid component; it does not wrap and returns null past the end or when Start is not
			// in the list.
			int idx = -1, len = Order.size();
			
			if(Start != null && (idx = Order.indexOf(Start)) < 0)
				return null;
			
			for(idx++; idx < len; idx++)
			{
				Component Comp = Order.get(idx);
				if(IsCompValid(Comp))
					return Comp;
			}	
			return null;
		}
		
		protected Component GetPrev(Component Start)
		{
			// Mirror of GetNext, walking backwards from Start or from the end.
			int idx = Order.size();
			
			if(Start != null && (idx = Order.indexOf(Start)) < 0)
				return null;
			
			for(idx--; idx >= 0; idx--)
			{
				Component Comp = Order.get(idx);
				if(IsCompValid(Comp))
					return Comp;
			}	
			return null;
		}
	
	}
	
	//----------------------------------------------------------------------
	//	ArtColn
	//----------------------------------------------------------------------
	class ArtColn implements Comparable {

		/**
		 * One table cell: the record it shows and the column index that chooses its text and its
		 * sort order.
		 */
		protected CZalraTro.LibelleArt LibArt = null;
		protected int Coln = -1;
		
		public ArtColn(CZalraTro.LibelleArt LibArt, int Coln) {
			this.LibArt = LibArt;
			this.Coln = Coln;
		}
		
		private int DateComp(String One, String Other)
		{
			// Null dates sort first, and text that fails to parse makes the two equal after a
			// printed trace.
			if(One == null)
				return (Other == null) ? 0 : -1;
			if(Other == null)
				return 1;
			
			try {
				SimpleDateFormat TimeForm = new SimpleDateFormat(TimeFormat);
				
				return TimeForm.parse(One).compareTo(TimeForm.parse(Other));
			}
			catch(Throwable ex){
				ex.printStackTrace();
			}
			
			return 0;
		}
		
		private int IntComp(Integer One, Integer Other)
		{
			// Null numbers sort before any number.
			if(One == null)
				return (Other == null) ? 0 : -1;
			if(Other == null)
				return 1;
			
			return Integer.compare(One, Other);
		}
		
		@Override
		public int compareTo(Object Other) {

			switch(Coln)
			{
				// Code columns compare through CCodeEntry.compareTo; a missing value on this side
				// always sorts first.
				case 0: return (LibArt.Artname == null) ? -1 :
								LibArt.Artname.compareTo(((ArtColn)Other).LibArt.Artname);
				
				case 1: return DateComp(LibArt.DateBeob,
							(Other == null ? null : ((ArtColn)Other).LibArt.DateBeob));
				
				case 2: return IntComp(LibArt.Anzahl,
						(Other == null ? null : ((ArtColn)Other).LibArt.Anzahl));
				
				case 3: return IntComp(LibArt.Male,
						(Other == null ? null : ((ArtColn)Other).LibArt.Male));
				
				case 4: return IntComp(LibArt.Female,
						(Other == null ? null : ((ArtColn)Other).LibArt.Female));
				
				case 5: return (LibArt.Stadium == null) ? -1 : 
								LibArt.Stadium.compareTo(((ArtColn)Other).LibArt.Stadium);
				case 6: return (LibArt.Methodik == null) ? -1 : 
									LibArt.Methodik.compareTo(((ArtColn)Other).LibArt.Methodik);
				case 7: return (LibArt.Status == null) ? -1 : 
								LibArt.Status.compareTo(((ArtColn)Other).LibArt.Status);
				case 8: return (LibArt.Verhalten == null) ? -1 : 
								LibArt.Verhalten.compareTo(((ArtColn)Other).LibArt.Verhalten);
				case 9: return (LibArt.Kommentar == null) ? -1 : 
								LibArt.Kommentar.compareTo(((ArtColn)Other).LibArt.Kommentar);
				
				// Editors compare as "Name, Vorname", with an empty string when either part is
				// missing.
				case 10: String Bearbeiter = "";
						String AltBearbeiter = "";
						if((LibArt.Name != null) && (LibArt.Vorname != null))
							Bearbeiter = LibArt.Name + ", " + LibArt.Vorname;
						if((((ArtColn)Other).LibArt.Name != null)
								&& (((ArtColn)Other).LibArt.Vorname != null))
							AltBearbeiter =((ArtColn)Other).LibArt.Name
									+ ", " + ((ArtColn)Other).LibArt.Vorname;
						
						return Bearbeiter.compareTo(AltBearbeiter);
			}
			return 0;
		}
		
		@Override
		public String toString()
		{
			switch(Coln)
			{
				case 0: return (LibArt.Artname == null) ? null : LibArt.Artname.toString();
				// The date column shows only the date part produced by the module's DatePart.
				case 1: return (LibArt.DateBeob == null) ? null : LibelleMod.DatePart(LibArt.DateBeob);
				case 2: return (LibArt.Anzahl == null) ? null : String.valueOf(LibArt.Anzahl);
				case 3: return (LibArt.Male == null) ? null : String.valueOf(LibArt.Male);
				case 4: return (LibArt.Female == null) ? null : String.valueOf(LibArt.Female);
				case 5: return (LibArt.Stadium == null) ? null : LibArt.Stadium.toString();
				case 6: return (LibArt.Methodik == null) ? null : LibArt.Methodik.toString();
				case 7: return (LibArt.Status == null) ? null : LibArt.Status.toString();
				case 8: return (LibArt.Verhalten == null) ? null : LibArt.Verhalten.toString();
				case 9: return LibArt.Kommentar;
				case 10: String Bearbeiter = "";
						if((LibArt.Name != null) && (LibArt.Vorname != null))
							Bearbeiter = LibArt.Name + ", " + LibArt.Vorname;
						return Bearbeiter;
			}
			return "";
		}
	}
	
	//----------------------------------------------------------------------
	//	ArtCache
	//----------------------------------------------------------------------
	class ArtCache {

		/**
		 * Holds the ten values the detail tab can change; the approval flag is not part of the
		 * snapshot, so a cancelled edit keeps a changed LfuOK.
		 */
		protected CCodeEntry Artname = null;
		protected CCodeEntry Methodik = null;
		protected CCodeEntry Stadium = null;
		protected CCodeEntry Status = null;
		protected CCodeEntry Verhalten = null;
		
		protected Integer Anzahl = null;
		protected Integer Male = null;
		protected Integer Female = null;
		protected String DateBeob = null;
		protected String Kommentar = null;

		public ArtCache(CZalraTro.LibelleArt LibArt) {
			
			Artname = LibArt.Artname;
			Methodik = LibArt.Methodik;
			Stadium = LibArt.Stadium;
			Status = LibArt.Status;
			Verhalten = LibArt.Verhalten;
			
			Anzahl = LibArt.Anzahl;
			Male = LibArt.Male;
			Female = LibArt.Female;
			DateBeob = LibArt.DateBeob;
			Kommentar = LibArt.Kommentar;
		}
		
		public void Restore(CZalraTro.LibelleArt LibArt)
		{
			LibArt.Artname = Artname;
			LibArt.Methodik = Methodik;
			LibArt.Stadium = Stadium;
			LibArt.Status = Status;
			LibArt.Verhalten = Verhalten;
			
			LibArt.Anzahl = Anzahl;
			LibArt.Male = Male;
			LibArt.Female = Female;
			LibArt.DateBeob = DateBeob;
			LibArt.Kommentar = Kommentar;
		}
	}
	
	//----------------------------------------------------------------------
	//	NavigationFilterNoBlanks
	//----------------------------------------------------------------------
	// Keeps the caret from moving behind the last digit
	class NavigationFilterNoBlanks extends NavigationFilter {  
		
		JTextComponent TextComp = null;

		public NavigationFilterNoBlanks(JTextComponent TextComponent)
		{
			TextComp = TextComponent;
		}

		private int GetDotPos(int dot)
		{
			// Finds the position right after the last digit in the text, 0 when there is no digit.
			int LastPos = 0;
			
			if(TextComp != null)
			{
				String Text = TextComp.getText();
				int TextPos = Text.length() - 1;
				
				while(TextPos >= 0)
				{
					if(Character.isDigit(Text.charAt(TextPos)))
						break;
					TextPos--;
				}
				TextPos++;	
				
				// Attention: TextPos = 0, if no Digit in Text.
				LastPos = TextPos;
			}
			
			// The caret may not go past that position. Example: "12.0 .    " has its last digit at
			// index 3, so a click at 8 puts the caret at 4.
			return (LastPos >= 0 && LastPos < dot) ? LastPos : dot;
		}
		
		public void setDot(NavigationFilter.FilterBypass fb, int dot, Position.Bias bias)
		{      
			fb.setDot(GetDotPos(dot), bias);  
		}
		  
		public void moveDot(NavigationFilter.FilterBypass fb, int dot, Position.Bias bias)
		{      
			fb.moveDot(GetDotPos(dot), bias);  
		}
	}
	
	//----------------------------------------------------------------------
	//	DocumentFilterNoBlanks
	//----------------------------------------------------------------------
	class DocumentFilterNoBlanks extends DocumentFilter {  
		
		Document Docu = null;
		int MaxLen = 3;
		
		public DocumentFilterNoBlanks(Document Doc, int Len)
		{
			Docu = Doc;
			// A length of 0 or less keeps the default limit of 3 digits.
			if(Len > 0) 
				MaxLen = Len;
		}
		
		public void replace(DocumentFilter.FilterBypass fb,
				int offset, int length,	String string, AttributeSet attr) 
					throws BadLocationException
		{   
		    // Typing over a selection removes the old text first, so the length limit below counts
		    // what remains.
		    if (length > 0) fb.remove(offset, length);   
		    	insertString(fb, offset, string, attr);   
		}
		
		public void insertString(DocumentFilter.FilterBypass fb, int offset,
				String string, AttributeSet attr) throws BadLocationException 
		{  
			// Non-digits are dropped, then at most the free room up to MaxLen is inserted.
			// Example: with "123" and a limit of 4, pasting "4a56" leaves "456" and inserts only
			// "4".
			StringBuffer Buffer = new StringBuffer(string);
			int idx = Buffer.length()-1;
			
			for(; idx >= 0; idx--)
			{
				char chr = Buffer.charAt(idx);
				if(!Character.isDigit(chr))
					Buffer.deleteCharAt(idx);
			}
			
			int Remaining;
			
			if((Remaining = MaxLen - Docu.getLength()) > 0)
			{
				if(Remaining >= Buffer.length())
					super.insertString(fb, offset, Buffer.toString(), attr);       
				else
					super.insertString(fb, offset
							, Buffer.substring(0,Remaining), attr);       
			}
		}  
	}  
	
	//----------------------------------------------------------------------
	//	FixedSizeDocument
	//----------------------------------------------------------------------
	class FixedSizeDocument extends PlainDocument
	{
	  /**
	   * Limit raised or lowered from outside: UpdateFuoDetails sets it for the user note.
	   */
	  protected int max = 10;
	 
	  public FixedSizeDocument(int max) {
	    this.max = max;
	  }
	 
	  public void insertString(int offs, String str, AttributeSet a)
	      throws BadLocationException
	  {
	    // An insert that would pass max is cut to the free room. Example: max 10, length 8,
	    // inserting "abcd" inserts "ab".
	    if (getLength() + str.length() > max)
	      str = str.substring(0, max - getLength());
	    super.insertString(offs, str, a);
	  }
	}
	
}
