/*
 * Modal information dialog with project text, logos and three clickable link panes laid out on one
 * GridBagLayout panel. After building the panel it packs and centers through CDialogExtender. It
 * then registers an application-wide key dispatcher so that Escape or Enter closes it. Clicking
 * the mail pane opens a mailto link with a preset subject. Clicking either web pane opens an http
 * address via ShowUrl. Every way of closing ends in dispose, which unregisters the dispatcher.
 */
package ZalraTro;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class CDlgAbout extends JDialog
{
	protected CDialogExtender DlgExt			=null;
	protected JPanel MainPanel					=null;
	private JButton btnOK						=null;
	private JTextPane AskMail					=null;
	private JTextPane WebPage					=null;
	private JTextPane WebUrl					=null;
	private JLabel GucLogo						=null;
	private JLabel LebMini						=null;
	private JLabel lblText1						=null;
	private JLabel lblText2						=null;
	private JLabel lblText3						=null;
	private JLabel lblText4						=null;
	private JLabel lblText5						=null;
	private JLabel lblText6						=null;
	private JLabel lblText7						=null;
	private JLabel lblText8						=null;
	private JLabel lblText9						=null;
	private JLabel lblText10					=null;
	private JLabel lblText11					=null;
	private JLabel lblText13					=null;
	private JLabel lblText14					=null;
	private JLabel lblText15					=null;
	private KeyEventDispatcher KeyDispatcher	=null;

	public CDlgAbout(final CZalraTro ZalraTro, final String Title)
	{
		super(ZalraTro.GetMod().getToplevelFrame(), Title, true);

		try
		{
			// The extender must exist before jbInit, because jbInit scales fonts and packs through
			// it. Errors from either are printed, leaving a possibly incomplete dialog.
			DlgExt = new CDialogExtender(ZalraTro, this, "res_info.gif");
			jbInit();
		}
		catch(final Throwable ex)
		{
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception
	{
	    // The pack in CenterParent later resizes the dialog to the layout's preferred size.
	    setSize(new Dimension(550, 385));

		final String AskLink = "anfragen@fachamt.example";
		final String BioUrl = "www.fachamt.example";
		final String GucUrl = "www.entwickler.example";

		// One underline attribute set is shared by the three link panes, so their inserted text
		// shows underlined.
		final SimpleAttributeSet UnderLine = new SimpleAttributeSet();
	    StyleConstants.setUnderline(UnderLine, true);

	    GucLogo = new JLabel(new ImageIcon(getClass().getResource("res_guc_logo.jpg")));
		LebMini = new JLabel(new ImageIcon(getClass().getResource("res_leb_mini.gif")));

		btnOK = new JButton("OK");
		btnOK.setPreferredSize(new Dimension(90,28));

		AskMail  = new JTextPane();
		// Transparent, read-only panes with a hand cursor look and act like links on the panel
		// background.
		AskMail.setOpaque(false);
		AskMail.setEditable(false);
		AskMail.setFont(DlgExt.ScaleFont(new Font("Dialog", Font.BOLD, 12)));
		AskMail.setForeground(Color.orange);
		AskMail.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		final StyledDocument AskDoc = AskMail.getStyledDocument();
		AskDoc.insertString(0, AskLink, UnderLine);

		WebPage  = new JTextPane();
		WebPage.setOpaque(false);
		WebPage.setEditable(false);
		WebPage.setFont(DlgExt.ScaleFont(new Font("Dialog", Font.BOLD, 12)));
		WebPage.setForeground(Color.blue);
		WebPage.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		final StyledDocument PageDoc = WebPage.getStyledDocument();
		PageDoc.insertString(0, BioUrl, UnderLine);

		WebUrl  = new JTextPane();
		WebUrl.setOpaque(false);
		WebUrl.setEditable(false);
		WebUrl.setFont(DlgExt.ScaleFont(new Font("Dialog", Font.BOLD, 12)));
		WebUrl.setForeground(Color.blue);
		WebUrl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		final StyledDocument UrlDoc = WebUrl.getStyledDocument();
		UrlDoc.insertString(0, GucUrl, UnderLine);

		lblText1 = new JLabel("Dateninhalte:");
		lblText1.setFont(DlgExt.ScaleFont(new Font("Serif", Font.BOLD, 18)));
		lblText1.setForeground(Color.black);

		lblText2 = new JLabel("Bayerische Artenschutzkartierung");
		lblText2.setFont(DlgExt.ScaleFont(new Font("Serif", Font.PLAIN, 18)));
		lblText2.setForeground(Color.black);

		lblText3 = new JLabel("Im Webportal der ASK-Libellenerfassung k\u00f6nnen Fundorte und");
		lblText3.setForeground(Color.black);

		lblText4 = new JLabel("Tel:  000 / 0000000");
		lblText4.setForeground(Color.black);

		lblText5 = new JLabel("Fachbeh\u00f6rde Musterland");
		lblText5.setFont(DlgExt.ScaleFont(new Font("Serif", Font.PLAIN, 24)));
		lblText5.setForeground(new Color(23, 55, 94));

		lblText6 = new JLabel("Tel:  0000 / 0000-0");
		lblText6.setForeground(Color.black);

		lblText7 = new JLabel("Web:");
		lblText7.setForeground(Color.black);

		lblText8 = new JLabel("Web:");
		lblText8.setForeground(Color.black);

		lblText9 = new JLabel("E-Mail:");
		lblText9.setForeground(Color.black);

		// Shows the version string taken from CZalraTro.Version.
		lblText10 = new JLabel(CZalraTro.Version);
		lblText10.setForeground(Color.black);

		lblText11 = new JLabel("Nachweise von Libellen dokumentiert und ausgewertet werden.");
		lblText11.setForeground(Color.black);

		lblText13 = new JLabel("Technische Umsetzung:");
		lblText13.setFont(DlgExt.ScaleFont(new Font("Serif", Font.BOLD, 18)));
		lblText13.setForeground(Color.black);

		lblText14 = new JLabel("Libellen-Modul");
		lblText14.setFont(DlgExt.ScaleFont(new Font("Serif", Font.BOLD, 24)));
		lblText14.setForeground(Color.black);

		lblText15 = new JLabel("Beispiel-Entwicklerfirma, Musterstra\u00dfe 1, 00000 Musterstadt");
		lblText15.setForeground(Color.black);

		MainPanel = new JPanel();
		MainPanel.setLayout(new GridBagLayout());
		getContentPane().add(MainPanel);
		// GridBagLayout uses only the relative order of row numbers, and empty rows get no height.
		// So the gaps up to 15 and 20 put the logo and the OK button at the bottom without adding
		// space.
		MainPanel.add(btnOK, new GridBagConstraints(0, 20, 3, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(14, 0, 14, 0), 0, 0));
		MainPanel.add(GucLogo, new GridBagConstraints(0, 15, 3, 1, 0.0, 0.0
				,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(10, 20, 10, 20), 0, 0));
		MainPanel.add(LebMini, new GridBagConstraints(0, 7, 1, 3, 0.0, 0.0
				,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(10, 20, 0, 20), 0, 0));
		MainPanel.add(lblText1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 20, 0, 6), 0, 0));
		MainPanel.add(lblText2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		MainPanel.add(lblText3, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		// Row 12 column 1 is shared by three components that overlap in one cell. Left insets of
		// 10 ("Web:"), 44 (the web address) and 132 (the phone text) place them side by side.
		MainPanel.add(lblText4, new GridBagConstraints(1, 12, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 132, 0, 0), 0, 0));
		MainPanel.add(lblText5, new GridBagConstraints(1, 9, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 0, 10), 0, 0));
		// Row 7 uses the same trick: "Web:" at 10, the web pane at 44 and the phone text at 168.
		MainPanel.add(lblText6, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(13, 168, 0, 0), 0, 0));
		MainPanel.add(lblText7, new GridBagConstraints(1, 12, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 10, 0, 0), 0, 0));
		// The top inset of -1 lifts the pane one pixel relative to lblText7, whose top inset is 2
		// in the same cell.
		MainPanel.add(WebUrl, new GridBagConstraints(1, 12, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(-1, 44, 0, 0), 0, 0));
		MainPanel.add(WebPage, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 44, 0, 0), 0, 0));
		MainPanel.add(lblText8, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(13, 10, 0, 0), 0, 0));
		// In row 8, "E-Mail:" sits at inset 10 and the mail pane at 50 in the same cell.
		MainPanel.add(lblText9, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
		MainPanel.add(AskMail, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 50, 0, 0), 0, 0));
		// The version label shares cell (1,10) with the module title. It is anchored bottom-left
		// at inset 185, so it appears to the right of and below the title.
		MainPanel.add(lblText10, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0
				,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(16, 185, 9, 0), 0, 0));
		MainPanel.add(lblText11, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 10, 0, 10), 0, 0));
		MainPanel.add(lblText13, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 20, 0, 6), 0, 0));
		MainPanel.add(lblText14, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		MainPanel.add(lblText15, new GridBagConstraints(1, 11, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 10, 0, 0), 0, 0));

		// Centering runs after all components are added, so the pack inside it measures the full
		// layout.
		DlgExt.CenterParent();
		// The dispatcher receives key events of the whole application, not only this dialog, until
		// dispose removes it. Returning false lets each event continue to its normal target.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(KeyDispatcher=new KeyEventDispatcher()
			{
				@Override
				public boolean dispatchKeyEvent(final KeyEvent e)
				{
					return OnKeyEvent(e);
				}
			});
		// The listeners are added after the layout is packed. Each one reaches ShowUrl through the
		// extender's ZalraTro reference.
		AskMail.addMouseListener(new MouseAdapter(){
	public void mouseClicked(final MouseEvent e){
		// The space in the subject is written as %20 because it is part of a URL.
		DlgExt.ZalraTro.ShowUrl("mailto:"+AskLink+"?subject=Libellen%20Modul");
			}});
		WebPage.addMouseListener(new MouseAdapter(){
	public void mouseClicked(final MouseEvent e){
		DlgExt.ZalraTro.ShowUrl("http://"+BioUrl);
			}});
		WebUrl.addMouseListener(new MouseAdapter(){
	public void mouseClicked(final MouseEvent e){
		DlgExt.ZalraTro.ShowUrl("http://"+GucUrl);
			}});
		btnOK.addActionListener(new ActionListener(){
	public void actionPerformed(final ActionEvent e){
		Close(true);
			}});
	}

	/**
	 * Reacts only to KEY_PRESSED. Because the dispatcher is global, Escape or Enter pressed while
	 * it is registered closes this dialog whichever component has focus.
	 */
	boolean OnKeyEvent(final KeyEvent e)
	{
		if(e.getID()==KeyEvent.KEY_PRESSED)
		{
			switch(e.getKeyCode())
			{
				case (KeyEvent.VK_ESCAPE):
					Close(false);
					return false;
				case (KeyEvent.VK_ENTER):
					Close(true);
					return false;
			}
		}
		return false;
	}

	/**
	 * Disposing goes through the override below, which also removes the key dispatcher.
	 */
	private void Close(final boolean OK)
	{
		dispose();
	}

	@Override
	public void dispose()
	{
		// The dispatcher is removed here because every close path ends in dispose, including the
		// title-bar close under DISPOSE_ON_CLOSE.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(KeyDispatcher);
		super.dispose();
	}
}
