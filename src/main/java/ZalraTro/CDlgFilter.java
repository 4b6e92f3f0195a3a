/*
 * Builds a modal dialog that edits three named entries of a shared ComplexFilter: a lower date
 * bound, an upper date bound and a species code. Each keystroke in a date field runs DateUpdate,
 * which checks the text with CheckDate, rewrites it as yyyy/MM/dd with DateForm and stores a
 * condition through UpdateFromFilter or UpdateToFilter. Choosing a species in the combo box sets
 * ArtCode and ArtGesperrt and rebuilds the "ArtFilter" entry. The filters therefore change while
 * the user edits, not when the dialog closes. OK only records close status 1 in the shared
 * CDialogExtender and disposes the dialog.
 */
package ZalraTro;

import RIS_View.ISecurity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;

public class CDlgFilter extends JDialog {
	/**
	 * Shared helper created in the constructor; the OK handler sets its CloseStatus, and jbInit
	 * reads the module and user from its ZalraTro reference.
	 */
	protected CDialogExtender		DlgExt			=	null;

	protected JPanel				TabPanel		=	null;
	protected JPanel				MainPanel		=	null;
	private JTabbedPane				MainTabbedPane	=	null;
	
	private JLabel					lblPeriod		=	null;
	private JLabel					lblFrom			=	null;
	private JLabel					lblTo			=	null;
	private JLabel					lblLibelArt		=	null;

	private JFormattedTextField		txtDateFrom		=	null;
	private JFormattedTextField		txtDateTo		=	null;

	private CComboBox				comboLibelArt	=	null;

	private JButton					okButton		=	null;
	private JButton					resetButton		=	null;

	/**
	 * Owner of the named single filters "FromFilter", "ToFilter" and "ArtFilter"; a null value
	 * here would make every Update method throw.
	 */
	ComplexFilter					FilterMan		=	null;

	/**
	 * Species entries taken from the "art" table of the code entries; stays null when that table
	 * is missing.
	 */
	private CCodeEntry[]			ArtCodes		=	null;
	/**
	 * Lower and upper date bounds as yyyy/MM/dd text, for example "2021/03/05", or "" when that
	 * bound is unset.
	 */
	private String					ArtFrom			=	"";
	private String					ArtTo			=	"";
	/**
	 * The empty string means no species filter; ArtGesperrt tells whether the chosen species is
	 * marked as locked.
	 */
	private String					ArtCode			=	"";
	private boolean					ArtGesperrt		=	false;

	public static final String		TextLatein		=	"Deutsch";
	public static final String		TextDeutsch		=	"Wissensch.";
	public static final String		TimeFormat		=	"dd.MM.yyyy HH:mm:ss";

	public CDlgFilter(CZalraTro zalraTro, ComplexFilter Filters, String Title)	{
		// The dialog is modal and owned by the module's top-level frame.
		super(zalraTro.GetMod().getToplevelFrame(), Title, true);

		try {
			FilterMan		=	Filters;

			DlgExt			=	new CDialogExtender(zalraTro, this, "res_filter.gif");

			// MaskFormatter can throw ParseException inside jbInit; it is printed here, which
			// leaves the dialog only partly built.
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
        setSize(new Dimension(450, 280));
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);        
		setResizable(true);

		TabPanel				=	new JPanel(new GridBagLayout());
		TabPanel.setPreferredSize(new Dimension(440, 140));

		lblPeriod				=	new JLabel("Beobachtungszeitraum");
		lblPeriod.setFocusable(false);
		lblFrom					=	new JLabel("von:");
		lblFrom.setFocusable(false);
		lblTo					=	new JLabel("bis:");
		lblTo.setFocusable(false);

		// The mask takes ten characters, so the text always has the form dd.MM.yyyy, with blanks
		// in the places that are not filled.
		txtDateFrom				=	new JFormattedTextField(new MaskFormatter("##'.##'.####'")){
										@Override
                                        public void setNavigationFilter(NavigationFilter filter) {
											// Any navigation filter that is not a
											// NavigationFilterNoBlanks is dropped, so the caret
											// clamp set below stays in place.
											if (filter instanceof NavigationFilterNoBlanks) {
												super.setNavigationFilter(filter);
											}
										}
									};
		txtDateFrom.setNavigationFilter(new NavigationFilterNoBlanks(txtDateFrom));
		// COMMIT commits the text when focus is lost if it is valid, and otherwise keeps the
		// invalid text.
		txtDateFrom.setFocusLostBehavior(JFormattedTextField.COMMIT);
		txtDateFrom.setPreferredSize(new Dimension(70, 22));
		txtDateFrom.setBackground(Color.white);
		// Every insert or removal re-runs DateUpdate, so the from-filter follows the text as it is
		// typed.
		txtDateFrom.getDocument().addDocumentListener(new javax.swing.event.DocumentListener(){
												public void insertUpdate(DocumentEvent e) {
													DateUpdate(txtDateFrom);
												}
												public void removeUpdate(DocumentEvent e) {
													DateUpdate(txtDateFrom);
												}
												public void changedUpdate(DocumentEvent e) {
													DateUpdate(txtDateFrom);
												}
											});

		txtDateTo				=	new JFormattedTextField(new MaskFormatter("##'.##'.####'")){
										@Override
                                        public void setNavigationFilter(NavigationFilter filter) {
											if (filter instanceof NavigationFilterNoBlanks) {
												super.setNavigationFilter(filter);
											}
										}
									};
		txtDateTo.setNavigationFilter(new NavigationFilterNoBlanks(txtDateTo));
		txtDateTo.setFocusLostBehavior(JFormattedTextField.COMMIT);
		txtDateTo.setPreferredSize(new Dimension(70, 22));
		txtDateTo.setBackground(Color.white);
		txtDateTo.getDocument().addDocumentListener(new javax.swing.event.DocumentListener(){
												public void insertUpdate(DocumentEvent e) {
													DateUpdate(txtDateTo);
												}
												public void removeUpdate(DocumentEvent e) {
													DateUpdate(txtDateTo);
												}
												public void changedUpdate(DocumentEvent e) {
													DateUpdate(txtDateTo);
												}
											});

		lblLibelArt				=	new JLabel("Libellenart");
		lblLibelArt.setFocusable(false);

		comboLibelArt			=	new CComboBox();
		comboLibelArt.setEditable(false);
		comboLibelArt.setPreferredSize(new Dimension(292, 24));
		final JTextField	comboLibelArtText =	(JTextField) comboLibelArt.getEditor().getEditorComponent();

		// The editor's key handler does prefix matching while the user types; see
		// ComboText_keyReleased.
		comboLibelArtText.addKeyListener(new java.awt.event.KeyAdapter(){
                public void keyReleased(KeyEvent e) {
                    ComboText_keyReleased(e, comboLibelArtText, comboLibelArt);
                }
            });

		comboLibelArt.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    try {
                        // This runs first so that edited text can be resolved to a matching entry
                        // before the selected item is read.
                        Combo_actionPerformed(e, comboLibelArt);

                        Object SelectedItem	=	comboLibelArt.getSelectedItem();

                        if (SelectedItem instanceof CCodeEntry) {
                            CCodeEntry	CodeEntry	=	(CCodeEntry) SelectedItem;

                            // The filter is rebuilt only when the code really changes, so
                            // selecting the same entry again does nothing.
                            if (ArtCode.compareTo(CodeEntry.Code.toString()) != 0) {
                                ArtCode			=	CodeEntry.Code.toString();
				        	    ArtGesperrt		=	CodeEntry.Gesperrt;

                                UpdateArtFilter();
                            }
                        }
                        else {
				            // A selection that is not a CCodeEntry, such as unmatched typed text
				            // or null, clears the species filter when one was set.
				            if (ArtCode.length() > 0) {
					            ArtCode	=	"";
					            ArtGesperrt		=	false;

					            UpdateArtFilter();
				            }
				        }
                    }
                    catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            });

		Hashtable		CodeEntries			=	DlgExt.ZalraTro.GetCodeEntries();
		if ((ArtCodes = (CCodeEntry[]) CodeEntries.get("art")) != null) {
			comboLibelArt.setModel(new DefaultComboBoxModel<>(ArtCodes));
		}

		// The combo box starts with nothing selected. Editing is switched on only after the model
		// is set.
		comboLibelArt.setSelectedItem(null);
		comboLibelArt.setEditable(true);

		TabPanel.add(lblPeriod, 	new GridBagConstraints(0, 0, 4, 1, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 12, 0, 0), 0, 0));
		TabPanel.add(lblFrom, 		new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 12, 0, 0), 0, 0));
		TabPanel.add(txtDateFrom, 	new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(7, 0, 0, 80), 0, 0));
		TabPanel.add(lblTo, 		new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 12, 0, 0), 0, 0));
		TabPanel.add(txtDateTo, 	new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(7, 0, 0, 135), 0, 0));
		TabPanel.add(lblLibelArt, 	new GridBagConstraints(0, 3, 4, 1, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
		TabPanel.add(comboLibelArt, new GridBagConstraints(0, 4, 4, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 10, 20, 10), 0, 0));

		MainTabbedPane			=	new JTabbedPane();

        MainTabbedPane.addTab("Filterung der Darstellung auf Libellenart und/oder Beobachtungszeitraum", TabPanel);

		okButton				=	new JButton("OK");
		okButton.setPreferredSize(new Dimension(80, 28));
		okButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
	        	    // A locked species chosen by a user without the KontroLibelle right only shows
	        	    // this warning. The dialog still closes with status 1, and UpdateArtFilter has
	        	    // already limited the filter to the user's own records.
	        	    if (ArtGesperrt && !((ISecurity) DlgExt.ZalraTro.GetMod()).CheckUserRight(CZalraTro.KontroLibelle)) {
				        DlgExt.ZalraTro.MessageBox("Fundorte gesperrter Arten ( !) können nur angezeigt werden,\nwenn man selbst der Bestimmer ist.",
				                                     "Auswertungssperre", JOptionPane.WARNING_MESSAGE);
			        }

			        DlgExt.CloseStatus			=	1;

			        dispose();
                }
            });

		resetButton				=	new JButton("Zurücksetzen");
		resetButton.setPreferredSize(new Dimension(120, 28));
		resetButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
			        ResetFilters();
                }
            });

		MainPanel	=	new JPanel();
		MainPanel.setLayout(new GridBagLayout());
		getContentPane().add(MainPanel);

		addComponentListener(new java.awt.event.ComponentAdapter(){
                public void componentShown(ComponentEvent e) {
			        // When ArtAlias is set, the entries are re-sorted each time the dialog is
			        // shown. The current selection is kept and put back afterwards.
			        if (DlgExt.ZalraTro.ArtAlias != null) {
				        Component		TextComponent	=	comboLibelArt.getEditor().getEditorComponent();
				        Object			SelectedItem	=	comboLibelArt.getSelectedItem();

				        try {
					        if (ArtCodes != null) {
						        // Sorts the same array that is stored in the code-entry Hashtable,
						        // so the order there changes too.
						        Arrays.sort(ArtCodes, new AliasComparator());

						        comboLibelArt.setModel(new DefaultComboBoxModel<>(ArtCodes));

						        comboLibelArt.setSelectedItem(SelectedItem);
					        }
					        else {
						        comboLibelArt.setSelectedItem(null);
						        comboLibelArt.setSelectedItem(SelectedItem);
					        }
				        }
				        catch (Throwable ex) {
					        ex.printStackTrace();
                        }

				        // The editor text is set again after the model swap, so it shows the
				        // restored entry.
				        if ((SelectedItem instanceof CCodeEntry) && (TextComponent instanceof JTextComponent)) {
                            ((JTextComponent) TextComponent).setText(SelectedItem.toString());
				        }
			        }
                }
                public void componentHidden(ComponentEvent e) {

                }
            });

		MainPanel.add(MainTabbedPane, 	new GridBagConstraints(0, 3, 5, 5, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		MainPanel.add(okButton, 		new GridBagConstraints(1, 10, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
		MainPanel.add(resetButton, 		new GridBagConstraints(3, 10, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));

		DlgExt.CenterParent();
	}

	/**
	 * Clears each bound and the species. Each Update call then writes "" to its named filter,
	 * which removes that condition.
	 */
	protected void ResetFilters() {
		ArtFrom				=	"";
		txtDateFrom.setText("");
		UpdateFromFilter();
		ArtTo				=	"";
		txtDateTo.setText("");
		UpdateToFilter();
		ArtCode				=	"";
		ArtGesperrt			=	false;
		comboLibelArt.setSelectedItem(null);
		UpdateArtFilter();
	}

	private void UpdateFromFilter() {
		// For example, ArtFrom "2021/03/05" gives DATUM_BEOBACHTUNG_ART >= '2021/03/05'.
		String			Filter	=	(ArtFrom.length() > 0) ? ("DATUM_BEOBACHTUNG_ART >= '" + ArtFrom + "'") : "";
		ISingleFilter	SingleFilter	=	FilterMan.GetSingleFilter("FromFilter");

		SingleFilter.SetFilter(Filter);
	}

	private void UpdateToFilter() {
		String          Filter  		=   (ArtTo.length() > 0) ? ("DATUM_BEOBACHTUNG_ART <= '" + ArtTo + "'") : "";
		ISingleFilter   SingleFilter	=   FilterMan.GetSingleFilter("ToFilter");

		SingleFilter.SetFilter(Filter);
	}

	private void UpdateArtFilter() {
		String			Filter			=	"";

		// For a locked species and a user without the KontroLibelle right, the code condition is
		// joined with the current user ID. This shows only that user's records.
		if (ArtCode.length() > 0) {
            if (ArtGesperrt && !((ISecurity) DlgExt.ZalraTro.GetMod()).CheckUserRight(CZalraTro.KontroLibelle)) {
				Filter		=	"(ARTENCODE_ART = '" + ArtCode + "' and PERSONEN_ID_ART = '" + DlgExt.ZalraTro.GetUserID() + "')";
			}
			else {
				Filter		=	"ARTENCODE_ART = '" + ArtCode + "'";
			}
        }

        ISingleFilter	SingleFilter	=	FilterMan.GetSingleFilter("ArtFilter");

		SingleFilter.SetFilter(Filter);
	}

	/**
	 * The blank mask "  .  .    " turns into spaces only and counts as empty. Any digit or other
	 * character makes it non-empty.
	 */
	protected boolean IsEmptyDate(String FormattedInput) {
		String		Test	=	FormattedInput.replace('.', ' ');

		if ((Test.replace(':', ' ')).trim().length() == 0) {
            return true;
		}

		return false;
	}

	/**
	 * Returns null for invalid or incomplete input, "" for blank input, and otherwise the text
	 * normalised to TimeFormat. The date needs all its digits; non-digit positions of the time
	 * become '0', and the time part is read only when the input is at least 19 characters long.
	 */
	protected String CheckDate(String FormattedInput) {
		// For example, "05.03.2021" has only 10 characters, so the time stays 00:00:00 and
		// CheckForm is "05.03.2021 00:00:00". In the regex, '.' matches any character.
		try {
		    if ((FormattedInput.length() >= 10) && FormattedInput.substring(0, 10).matches("\\d\\d.\\d\\d.\\d{4}")) {
				char[]		TestForm	=	{'0', '0', '.', '0', '0', '.', '0', '0', '0', '0', ' ', '0', '0', ':', '0', '0', ':', '0', '0'};

				if (Character.isDigit(FormattedInput.charAt(0))) {
			        TestForm[0]	=	FormattedInput.charAt(0);
			    }
				if (Character.isDigit(FormattedInput.charAt(1))) {
                    TestForm[1]	=	FormattedInput.charAt(1);
			    }
				if (Character.isDigit(FormattedInput.charAt(3))) {
                    TestForm[3]	=	FormattedInput.charAt(3);
			    }
				if (Character.isDigit(FormattedInput.charAt(4))) {
                    TestForm[4]	=	FormattedInput.charAt(4);
			    }
				if (Character.isDigit(FormattedInput.charAt(6))) {
                    TestForm[6]	=	FormattedInput.charAt(6);
			    }
				if (Character.isDigit(FormattedInput.charAt(7))) {
			        TestForm[7]	=	FormattedInput.charAt(7);
			    }
				if (Character.isDigit(FormattedInput.charAt(8))) {
			        TestForm[8]	=	FormattedInput.charAt(8);
			    }
				if (Character.isDigit(FormattedInput.charAt(9))) {
			        TestForm[9]	=	FormattedInput.charAt(9);
			    }

			    if (FormattedInput.length() >= 19) {
				    if (Character.isDigit(FormattedInput.charAt(11))) {
                        TestForm[11]	=	FormattedInput.charAt(11);
				    }
				    if (Character.isDigit(FormattedInput.charAt(12))) {
                        TestForm[12]	=	FormattedInput.charAt(12);
				    }
				    if (Character.isDigit(FormattedInput.charAt(14))) {
                        TestForm[14]	=	FormattedInput.charAt(14);
				    }
				    if (Character.isDigit(FormattedInput.charAt(15))) {
                        TestForm[15]	=	FormattedInput.charAt(15);
				    }
				    if (Character.isDigit(FormattedInput.charAt(17))) {
                        TestForm[17]	=	FormattedInput.charAt(17);
				    }
				    if (Character.isDigit(FormattedInput.charAt(18))) {
                        TestForm[18]	=	FormattedInput.charAt(18);
				    }
			    }

				String	CheckForm	=	new String(TestForm);

		        // Round trip: parse and format with TimeFormat, and compare. Rolled-over input such
		        // as day 31 of month 02 parses leniently into March, so the texts differ and null is
		        // returned.
		        SimpleDateFormat	DateForm	=	new SimpleDateFormat(TimeFormat);
		        String	TimeForm	=	DateForm.format(DateForm.parse(CheckForm));

                if (CheckForm.compareTo(TimeForm) == 0) {
                    return CheckForm;
			    }
		    }

		    // Text that fails the date check or the round trip gives null, unless it is blank,
		    // which gives "".
		    if (!IsEmptyDate(FormattedInput)) {
                return null;
		    }

		    return "";
		}
        catch (Throwable e) {
        }

		return null;
	}

	/**
	 * Reorders dd.MM.yyyy into yyyy/MM/dd. For example, "05.03.2021 00:00:00" gives "2021/03/05",
	 * and text shorter than 10 characters gives "".
	 */
	protected String DateForm(String TextForm) {
		if (TextForm.length() >= 10) {
            return (TextForm.substring(6, 10) + "/" + TextForm.substring(3, 5) + "/" + TextForm.substring(0, 2));
	    }

	    return "";
	}

	protected void DateUpdate(JFormattedTextField TextField) {
		// A null result leaves the stored bound and the filter unchanged, so partly typed dates
		// have no effect. A "" result clears the bound.
		String	DateTime	=	CheckDate(TextField.getText());

		if (DateTime != null) {
			if ((TextField == txtDateFrom) && (ArtFrom.compareTo(DateTime) != 0)) {
				ArtFrom		=	DateForm(DateTime);
				UpdateFromFilter();
			}
			if ((TextField == txtDateTo) && (ArtTo.compareTo(DateTime) != 0)) {
				ArtTo		=	DateForm(DateTime);
				UpdateToFilter();
			}
		}
	}

	class AliasComparator implements Comparator {
        /**
         * German collation on each entry's toString sorts umlauts with their base letters instead
         * of by code point.
         */
        Comparator		GermanComp	=	Collator.getInstance(Locale.GERMAN);

        public AliasComparator() {
		}

        public int compare (Object One, Object Other) {
            return GermanComp.compare(One.toString(), Other.toString());
		}
	}
	
	/**
	 * Returns the index of the first item whose text starts with Text, ignoring case, or -1 for an
	 * empty list or null or empty text. For example, "an" finds "Anax".
	 */
	protected int IsTextInComboItems(JComboBox Combo, String Text) {
		int		ItemCount	=	Combo.getItemCount();

		if (ItemCount > 0) {
			if ((Text != null) && !Text.equalsIgnoreCase("")) {
				Text		=	Text.toLowerCase();

				for (int idx = 0; idx < ItemCount; idx++) {
					if (Combo.getItemAt(idx).toString().toLowerCase().startsWith(Text)) {
						return idx;
					}
				}
			}
		}

		return -1;
	}

	protected void Combo_actionPerformed(ActionEvent e, JComboBox combo) {
		// Only the "comboBoxEdited" command is handled. It comes from the combo box itself or from
		// ComboText_keyReleased.
		if (e.getActionCommand().equalsIgnoreCase("comboBoxEdited")) {
			int			itemCount	=	combo.getItemCount();

			if (itemCount > 0) {
				Object	item		=	combo.getSelectedItem();

				if (item != null) {
					String	newSelection	=	item.toString();				
					int		inCombo			=	IsTextInComboItems(combo, newSelection);
		
					if (inCombo != -1) {
						// Selects the first prefix match and replaces the typed prefix in the
						// editor with the item's full text.
						combo.setSelectedIndex(inCombo);
                        ((JTextField) combo.getEditor().getEditorComponent()).setText(combo.getItemAt(inCombo).toString());
					}
				}
				else if (item == null) {
					combo.setSelectedIndex(-1);
				}
			}
			else if (itemCount <= 0) {
				combo.setSelectedIndex(-1);
			}
		}
	}

	protected void ComboText_keyReleased(KeyEvent e, JTextField comp, JComboBox combo) {
		// Keys that end the edit send a synthetic "comboBoxEdited" event, which completes the text
		// to a full entry.
		if (	(e.getKeyCode() == KeyEvent.VK_ENTER)
		   ||	(e.getKeyCode() == KeyEvent.VK_ESCAPE)
		   ||	((e.getKeyCode() == KeyEvent.VK_UP) && e.isAltDown())
		   ||	(e.getKeyCode() == KeyEvent.VK_TAB)
		   ||	((e.getKeyCode() == KeyEvent.VK_TAB) && e.isShiftDown())
		   ) {
			ActionEvent		ae	=	new ActionEvent(combo, ActionEvent.ACTION_PERFORMED, "comboBoxEdited", System.currentTimeMillis(), 0);
			Combo_actionPerformed(ae, combo);
		}
		else if((e.getKeyCode() != KeyEvent.VK_ALT)
		   &&   (e.getKeyCode() != KeyEvent.VK_CONTROL)
		   &&   (e.getKeyCode() != KeyEvent.VK_SHIFT)
		   ) {
			// Any other key except a bare modifier opens the popup and selects the first item that
			// matches the typed prefix.
			combo.setPopupVisible(true);

			String	text		=	comp.getText();
			int		inCombo		=	IsTextInComboItems(combo, text);

			if (inCombo != -1) {
				combo.setSelectedIndex(inCombo);
				comp.setText(text);
			}
			else if (inCombo == -1) {
				Toolkit.getDefaultToolkit().beep();

				if (text.length() > 0) {
					text	= text.substring(0, text.length() - 1);
					inCombo	=	IsTextInComboItems(combo, text);
					if (inCombo != -1) {
                        combo.setSelectedIndex(inCombo);
                        comp.setText(text);
                    }
					else if (inCombo == -1) {
				 	    combo.setSelectedIndex(-1);
                        comp.setText("");
					}
				}
				else if (text.length() <= 0) {
					combo.setSelectedIndex(-1);
					comp.setText("");
				}
			}
      	}
	}

	class NavigationFilterNoBlanks extends NavigationFilter {
		JTextComponent	TextComp	=	null;
		
		public NavigationFilterNoBlanks(JTextComponent TextComponent) {
			super ();

			TextComp = TextComponent;
		}
		
		// Keeps the caret from moving past the last entered digit
		private int GetDotPos(int dot) {
			int		LastPos	=	0;

			if (TextComp != null) {
				String	Text	=	TextComp.getText();

	    		// Walks back from the end to the last digit and stops one place after it. For
	    		// "05.0 .    " that is position 4, so a requested dot of 8 becomes 4. With no
	    		// digits at all, the caret is held at 0.
	    		int	TextPos	=	Text.length() - 1;
		
	    		for ( ; ((TextPos >= 0) && !Character.isDigit(Text.charAt(TextPos))); TextPos--) {
				}

				TextPos++;

				LastPos	=	TextPos;
			}

			// A dot before the last digit is kept, so the caret can still move back into what has
			// been entered.
			return ((LastPos >= 0) && (LastPos < dot)) ? LastPos : dot;
		}
	
		@Override
        public void setDot(NavigationFilter.FilterBypass fb, int dot, Position.Bias bias) {
			fb.setDot(GetDotPos(dot), bias);
		}
	
		@Override
        public void moveDot(NavigationFilter.FilterBypass fb, int dot, Position.Bias bias) {
			fb.moveDot(GetDotPos(dot), bias);
        }
	}
}
