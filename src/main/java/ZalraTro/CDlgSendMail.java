/*
 * Modal dialog in which the user picks a message recipient with five radio buttons, sees a
 * read-only link field and types the message text. One shared action listener records the chosen
 * recipient in Result and enables or disables the address field and the Senden button. A document
 * listener on the address field re-runs CheckMailAddr on every edit, so the button follows whether
 * the typed address looks valid. Both buttons end in Close, and only Senden sets
 * DlgExt.CloseStatus to 1. Result, CloseStatus and the text fields keep their values after the
 * modal dialog is disposed.
 */
package ZalraTro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CDlgSendMail extends JDialog
{
	protected CDialogExtender DlgExt = null;

	protected JPanel MainPanel = null;

	protected JPanel ChoicePanel = null;

	protected JTextArea MailText = null;

	private ButtonGroup Receiver = null;

	private JRadioButton ChoiceLfu = null;

	private JRadioButton ChoiceGuc = null;

	private JRadioButton ChoiceFuo = null;

	private JRadioButton ChoiceArt = null;

	private JRadioButton ChoiceAdr = null;

	protected JTextField UrlText = null;

	protected JTextField AdrText = null;

	private JButton SendButton = null;

	private JButton CancelButton = null;

	protected JScrollPane ScrollPane = null;

	JTabbedPane ChoicePane = null;
	JTabbedPane UrlPane = null;
	JTabbedPane TextPane = null;

	/**
	 * Recipient key: "lfu", "guc", one of the two user IDs, or FreeMail for a typed address; it
	 * stays null until a radio button fires.
	 */
	protected String Result = null;

	protected String StartUrl = "";

	protected String FuoUserID = "";

	protected String ArtUserID = "";

	/**
	 * Marker put into Result for the free-address choice; the address itself stays in AdrText.
	 */
	protected String FreeMail = "frei";

	public CDlgSendMail(CZalraTro zalraTro, String Title, String StartUrl, String FuoUserID, String ArtUserID)
	{
		// Modal owner dialog, so setVisible(true) blocks the caller until Close disposes it.
		super(zalraTro.GetMod().getToplevelFrame(), Title, true);
		try
		{
			DlgExt = new CDialogExtender(zalraTro, this, "res_send.gif");
			this.StartUrl = StartUrl;
			this.FuoUserID = FuoUserID;
			// A null ArtUserID keeps the "" default, so the length check in jbInit disables that
			// choice.
			if (ArtUserID != null)
				this.ArtUserID = ArtUserID;
			jbInit();
		}
		catch (Exception ex)
		{
			// Setup errors are only printed, so the dialog may be shown half built.
			ex.printStackTrace();
		}

	}																			// Constructor

	void jbInit() throws Exception
	{
		setSize(new Dimension(520, 640));
		setResizable(true);

		UrlPane = new JTabbedPane();
		TextPane = new JTabbedPane();
		ChoicePane = new JTabbedPane();

		UrlPane.setFocusable(false);
		TextPane.setFocusable(false);
		ChoicePane.setFocusable(false);

		ChoicePanel = new JPanel();
		ChoicePanel.setLayout(new BoxLayout(ChoicePanel, BoxLayout.Y_AXIS));
		ChoicePanel.setPreferredSize(new Dimension(500, 140));
		ChoicePanel.setBorder(BorderFactory.createLoweredBevelBorder());
		ChoicePane.addTab("Nachrichtenübermittlung an:", ChoicePanel);

		ChoiceLfu = new JRadioButton();
		ChoiceLfu.setText("Bayerisches LfU (fachliche Fragestellungen)");

		ChoiceGuc = new JRadioButton();
		ChoiceGuc.setText("Supportbereich (technische Fragestellungen)");

		ChoiceFuo = new JRadioButton();
		ChoiceFuo.setText("Besitzer des geöffneten Fundortes");
		// An owner choice can be used only when a non-empty ID was passed; with "" the button
		// stays greyed out.
		ChoiceFuo.setEnabled(FuoUserID.length() > 0);

		ChoiceArt = new JRadioButton();
		ChoiceArt.setText("Besitzer des geöffneten Artnachweises");
		ChoiceArt.setEnabled(ArtUserID.length() > 0);

		ChoiceAdr = new JRadioButton();
		ChoiceAdr.setText("Freier E-Mail Adressat");

		// The group makes the choices exclusive. None is selected at first, so Result stays null
		// and Senden stays disabled until the user clicks one.
		Receiver = new ButtonGroup();
		Receiver.add(ChoiceLfu);
		Receiver.add(ChoiceGuc);
		Receiver.add(ChoiceFuo);
		Receiver.add(ChoiceArt);
		Receiver.add(ChoiceAdr);

		AdrText = new JTextField();
		AdrText.setPreferredSize(new Dimension(80, 20));
		AdrText.setEnabled(false);
		// Every insert, removal or attribute change re-validates the address, so Senden follows
		// the text as it is typed.
		AdrText.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)	{SendButton.setEnabled(CheckMailAddr());}
			public void removeUpdate(DocumentEvent e)	{SendButton.setEnabled(CheckMailAddr());}
			public void changedUpdate(DocumentEvent e)	{SendButton.setEnabled(CheckMailAddr());}
		});

		// One listener serves all five buttons and identifies the clicked one by reference
		// comparison with the fields.
		final ActionListener ReceiverListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				boolean SendOK = true;
				boolean MailAddr = false;

				AbstractButton Button = (AbstractButton)actionEvent.getSource();
				if (Button == ChoiceLfu)
					Result = "lfu";
				else if (Button == ChoiceGuc)
					Result = "guc";
				else if (Button == ChoiceFuo)
					Result = FuoUserID;
				else if (Button == ChoiceArt)
					Result = ArtUserID;
				else if (Button == ChoiceAdr)
				{
					Result = FreeMail;
					MailAddr = true;
					// Focus moves to the address field only when the click left this button
					// selected.
					if (Button.isSelected())
						AdrText.requestFocus();
				}
				else
					Result = null;

				// The address field is editable only for the free recipient. Every other choice
				// enables Senden at once, and the free choice enables it only if the current text
				// passes CheckMailAddr.
				AdrText.setEnabled(MailAddr);
				if (MailAddr)
					SendOK = CheckMailAddr();

				SendButton.setEnabled(SendOK);
			} 
		};
		
		ChoiceLfu.addActionListener(ReceiverListener);
		ChoiceGuc.addActionListener(ReceiverListener);
		ChoiceFuo.addActionListener(ReceiverListener);
		ChoiceArt.addActionListener(ReceiverListener);
		ChoiceAdr.addActionListener(ReceiverListener);

		ChoicePanel.add(ChoiceLfu);
		ChoicePanel.add(ChoiceGuc);
		ChoicePanel.add(ChoiceFuo);
		ChoicePanel.add(ChoiceArt);
		ChoicePanel.add(ChoiceAdr);
		ChoicePanel.add(AdrText);

		JPanel UrlPanel = new JPanel();
		UrlPanel.setLayout(new GridBagLayout());
		UrlPane.addTab("Fundort-Link", UrlPanel);

		UrlText = new JTextField();
		UrlText.setPreferredSize(new Dimension(422, 22));
		UrlText.setEditable(false);
		UrlText.setText(StartUrl);
		UrlPanel.add(UrlText, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		MailText = new JTextArea();
		MailText.setWrapStyleWord(true);
		MailText.setLineWrap(true);
		MailText.setBackground(Color.white);

		ScrollPane = new JScrollPane(MailText);
		ScrollPane.setPreferredSize(new Dimension(500, 320));

		TextPane.addTab("Nachricht:", ScrollPane);

		SendButton = new JButton("Senden", new ImageIcon(CZalraTro.class.getResource("res_send.gif")));
		// Disabled until a recipient is chosen (and, for a free address, a plausible one is
		// typed).
		SendButton.setEnabled(false);
		SendButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Close(true);
			}
		}
		);

		CancelButton = new JButton("Abbruch", new ImageIcon(CZalraTro.class.getResource("res_cancel.gif")));
		CancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Close(false);
			}
		}
		);

		MainPanel = new JPanel();
		MainPanel.setLayout(new GridBagLayout());
		getContentPane().add(MainPanel);

		// Rows 2 to 5 of a two-column grid. Only the message pane has vertical weight, so it takes
		// up extra height when the dialog is resized.
		MainPanel.add(ChoicePane, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		MainPanel.add(UrlPane, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		MainPanel.add(TextPane, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		// Send and cancel share row 5, Senden anchored east in column 0 and Abbruch anchored west
		// in column 1.
		MainPanel.add(SendButton, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 175, 10, 5), 0, 0));
		MainPanel.add(CancelButton, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 35, 10, 5), 0, 0));

		DlgExt.CenterParent();
	} // jbInit

	private boolean CheckMailAddr()
	{
		int    Idx;
		String Addr;
		boolean AddrOK = true;

		Addr = AdrText.getText();
		Idx  = Addr.indexOf('@');
		if (Idx < 0)
			AddrOK = false;
		else
		{
			if (Addr.lastIndexOf('.') <= Idx)
				AddrOK = false;
		}

		return AddrOK;
	}

	/**
	 * Only confirmation sets CloseStatus to 1; cancel leaves it unchanged before disposing.
	 */
	private void Close(boolean OK)
	{
		if (OK) 
			DlgExt.CloseStatus = 1;

		dispose();
	} // Close

} // CDlgSendMail
