/*
 * Modal start dialog showing logos, project headings, a consent text with links and a clickable
 * credit line on a white grid. Links in the consent text reach hyperlinkUpdate, which passes their
 * href to ShowUrl. A click on the credit line opens a fixed web address. The OK button, or Enter
 * typed on it, confirms and sets DlgExt.CloseStatus to 1. Escape closes without setting it.
 */
package ZalraTro;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class CDlgSplash extends JDialog implements HyperlinkListener
{
	protected CDialogExtender DlgExt = null;

	protected JPanel MainPanel = null;

	private JButton btnOK = null;

	private JTextPane HtmlPane = null;

	private JTextPane GucUrl = null;

	private JLabel LogoLibel1 = null;

	private JLabel LogoLibel2 = null;

	private JLabel LogoBund = null;

	private JLabel LogoLfU = null;

	private JLabel lblHead1 = null;

	private JLabel lblHead2 = null;

	private JLabel lblTip1 = null;

	private JLabel lblTip2 = null;

	private JLabel lblTip3 = null;

	private JLabel lblTU = null;

	/**
	 * Link target of both consent anchors; a non-empty Notice replaces it.
	 */
	private String DetailUrl = "www.lfu.bayern.de";

	public CDlgSplash(CZalraTro zalraTro, String Title, String Notice)
	{
		super(zalraTro.GetMod().getToplevelFrame(), Title, true);
		try
		{
			// An empty Notice keeps the default link target.
			if (Notice.length() > 0)
				DetailUrl = Notice;
			// DlgExt must exist before jbInit, which scales the CSS size and fonts through it.
			DlgExt = new CDialogExtender(zalraTro, this, "res_info.gif");
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}																			// Constructor

	void jbInit() throws Exception
	{
		setSize(new Dimension(580, 420));

		LogoLibel1 = new JLabel(new ImageIcon(getClass().getResource("res_libel1.png")));
		LogoLibel2 = new JLabel(new ImageIcon(getClass().getResource("res_libel2.png")));
		LogoBund   = new JLabel(new ImageIcon(getClass().getResource("res_bund.png")));
		LogoLfU    = new JLabel(new ImageIcon(getClass().getResource("res_lfu.png")));

		btnOK = new JButton("OK");
		btnOK.setPreferredSize(new Dimension(60,28));

		HtmlPane = new JTextPane();
		HtmlPane.setEditable(false);
		HtmlPane.setFocusable(false);
		// The HTML content type makes the anchors render as links. Keeping the pane non-editable
		// lets Swing fire hyperlink events on clicks.
		HtmlPane.setContentType("text/html");
		JScrollPane HtmlScroll = new JScrollPane(HtmlPane);
		HtmlScroll.setPreferredSize(new Dimension(450, 100));
		HtmlScroll.setBorder(null);

		final StringBuilder Html = new StringBuilder(1024);

		// The heading size is 13 run through UIScaler.ScaleInt, so the text grows with the UI
		// scale; the CSS value carries no unit.
		Html.append("<html><head><style>h2 { font-size: "+DlgExt.UIScaler.ScaleInt(13)+"; font-weight: 400; font-family: verdana }</style></head><body><h2>");
		Html.append("Ich erkläre mich damit einverstanden, dass das Bayerische <br>");
		Html.append("Landesamt für Umwelt  (LfU) die eingegebenen Daten speichert <br>");
		Html.append("und im Rahmen seiner Dienstaufgaben verwendet (");
		// Both anchors point to DetailUrl, so either of the two link lines opens the same target.
		// The value is written into the tag unquoted.
		Html.append("<a href="+DetailUrl+">weitere </a><br>");
		Html.append("<a href="+DetailUrl+">Details</a>");
		Html.append("). Ich stimme den Nutzungsbedingungen zu.<br></h2></body></html>");

		HtmlPane.setText(Html.toString());
		HtmlPane.addHyperlinkListener(this);

		// Plain styled text made to look like a link (blue, underlined, hand cursor). It has no
		// anchor, so a mouse listener handles clicks instead of hyperlinkUpdate.
		GucUrl = new JTextPane();
		GucUrl.setOpaque(false);
		GucUrl.setEditable(false);
		GucUrl.setFocusable(false);
		GucUrl.setFont(DlgExt.ScaleFont(new Font("Dialog", Font.BOLD, 12)));
		GucUrl.setForeground(Color.blue);
		GucUrl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		final SimpleAttributeSet SimpleSet = new SimpleAttributeSet();
		StyleConstants.setUnderline(SimpleSet, true);
		final StyledDocument StyleDoc = GucUrl.getStyledDocument();
		StyleDoc.insertString(0, "Muster Software GmbH (MSG).", SimpleSet);

		// Bold, narrowed to a semibold weight through the attribute map, then scaled by DlgExt
		// like the other fonts.
		final Font HeadFont = DlgExt.ScaleFont(
			new Font("Verdana", Font.BOLD, 24).deriveFont
					(Collections.singletonMap(TextAttribute.WEIGHT, TextAttribute.WEIGHT_SEMIBOLD))
		);

		final Font TipFont = DlgExt.ScaleFont(
				new Font("Verdana", Font.BOLD, 15).deriveFont
						(Collections.singletonMap(TextAttribute.WEIGHT, TextAttribute.WEIGHT_SEMIBOLD))
		);

		lblHead1 = new JLabel("Libellen in Bayern");
		lblHead1.setForeground(Color.black);
		lblHead1.setFont(HeadFont);

		lblHead2 = new JLabel("Online-Eingabe in die Artenschutzkartierung");
		lblHead2.setForeground(Color.black);
		lblHead2.setFont(HeadFont);

		lblTip1 = new JLabel("Ein gemeinsames Projekt der Bayerischen");
		lblTip1.setForeground(Color.black);
		lblTip1.setFont(TipFont);

		lblTip2 = new JLabel("Naturschutzbehörden mit dem BUND Naturschutz und");
		lblTip2.setForeground(Color.black);
		lblTip2.setFont(TipFont);

		lblTip3 = new JLabel("ehrenamtlichen Mitarbeitern");
		lblTip3.setForeground(Color.black);
		lblTip3.setFont(TipFont);

		lblTU = new JLabel("Technische Umsetzung:");
		lblTU.setForeground(Color.black);

		MainPanel = new JPanel();
		MainPanel.setBackground(Color.white);
		MainPanel.setLayout(new GridBagLayout());
		getContentPane().add(MainPanel);

		// Four grid columns, 0 to 3; headings and tips span all four, and logos sit in the outer
		// columns.
		MainPanel.add(btnOK      , new GridBagConstraints(3, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 88, 5, 10), 0, 0));

		MainPanel.add(LogoLibel1,  new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		MainPanel.add(LogoLibel2,  new GridBagConstraints(3, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		MainPanel.add(lblHead1,    new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.SOUTH,     GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));

		MainPanel.add(lblHead2,    new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.NORTH,     GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
		MainPanel.add(lblTip1,     new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.NORTH,     GridBagConstraints.NONE, new Insets(20, 10, 0, 10), 0, 0));
		MainPanel.add(lblTip2,     new GridBagConstraints(0, 4, 4, 1, 0.0, 0.0, GridBagConstraints.NORTH,     GridBagConstraints.NONE, new Insets(2, 10, 0, 10), 0, 0));
		MainPanel.add(lblTip3,     new GridBagConstraints(0, 5, 4, 1, 0.0, 0.0, GridBagConstraints.NORTH,     GridBagConstraints.NONE, new Insets(2, 10, 10, 10), 0, 0));
		MainPanel.add(HtmlScroll,  new GridBagConstraints(0, 9, 4, 1, 0.0, 0.0, GridBagConstraints.NORTH,     GridBagConstraints.NONE, new Insets(10, 60, 0, 10), 0, 0));

		MainPanel.add(lblTU,       new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,GridBagConstraints.NONE, new Insets(23, 10, 0, 0),  0, 0));
		MainPanel.add(GucUrl,      new GridBagConstraints(1, 10, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(20, 10, 0, 10), 0, 0));

		MainPanel.add(LogoBund,    new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH,    GridBagConstraints.NONE, new Insets(10, 10, 10, 50), 0, 0));
		// Both logos sit in row 11. The LfU logo spans all columns anchored south-east, so it
		// lands at the right while the other stays left in column 0.
		MainPanel.add(LogoLfU,     new GridBagConstraints(0, 11, 4, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

		// Centered only after the size and content are set.
		DlgExt.CenterParent();

		GucUrl.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Any click on the credit line opens the same fixed address, whatever part of the
				// text was hit.
				DlgExt.ZalraTro.ShowUrl("http://www.vendor.example");
			} 
		});

		// keyTyped is used because CheckKey compares typed characters rather than key codes.
		GucUrl.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent e)
			{
				OnUrlKey(e);
			} 
		});

		// OK confirms through Close(true), the same path as Enter.
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				OnOK(e);
			}
		} );

		btnOK.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent e)
			{
				OnKey(e);
			}
		} );

	} // jbInit

	public void hyperlinkUpdate(HyperlinkEvent event)
	{
		// Only clicks count, not hover enter or exit. getDescription returns the raw href, so a
		// scheme-less DetailUrl such as the default still arrives, where getURL could give null.
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			DlgExt.ZalraTro.ShowUrl(event.getDescription());
	}

	void OnUrlKey(KeyEvent e)
	{
		CheckKey(e);
	}
	
	void OnOK(ActionEvent e)
	{
		Close(true);
	}

	void OnKey(KeyEvent e)
	{
		CheckKey(e);
	}
	
	// Escape cancels, Enter confirms
	private void CheckKey(KeyEvent e)
	{
		// Compares typed characters, so the listener must be on keyTyped. Enter arrives as '\n'.
		if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
			Close(false);
		// The Escape character's code 27 equals VK_ESCAPE, so the same char comparison works for
		// both keys.
		if (e.getKeyChar() == KeyEvent.VK_ENTER)
			Close(true);
	}
	
	/**
	 * Only confirmation sets CloseStatus to 1; Escape leaves it unchanged before disposing.
	 */
	private void Close(boolean OK)
	{
		if (OK)
			DlgExt.CloseStatus = 1;

		dispose();
	} // Close

} // CDlgSplash
