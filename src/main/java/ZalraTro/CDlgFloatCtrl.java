/*
 * Builds a modal dialog with a scroll pane and a toggle button that starts out selected. Pressing
 * the button sets close status 1 in the shared CDialogExtender and disposes the dialog. The
 * dispose override then deselects the button.
 */
package ZalraTro;

import RIS_View.CToggleButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CDlgFloatCtrl extends JDialog {
	protected CDialogExtender	DlgExt		=	null;

	protected JPanel			MainPanel	=	null;
	
	private CToggleButton		frameButton	=	null;

	/**
	 * Left empty here and exposed as a protected field for content.
	 */
	protected JScrollPane		ScrollPane	=	null;

	public CDlgFloatCtrl(CZalraTro zalraTro, String Title)	{
		super(zalraTro.GetMod().getToplevelFrame(), Title, true);

		try {
			DlgExt	=	new CDialogExtender(zalraTro, this, "res_digi.gif");
			jbInit ();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
        setSize(new Dimension(520, 420));
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);        
		setResizable(true);

		ScrollPane				=	new JScrollPane();
		ScrollPane.setPreferredSize(new Dimension(500, 360));

		ImageIcon	toolIcon	=	new ImageIcon(CZalraTro.class.getResource("res_frame.gif"));
		frameButton				=	new CToggleButton(false, toolIcon, "Rahmen ändern");
		frameButton.setSelected(true);
		frameButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
			        Close(true);
                }
            });

		MainPanel				=	new JPanel();
		MainPanel.setLayout(new GridBagLayout());
		getContentPane().add(MainPanel);

		MainPanel.add(ScrollPane,
						new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
			            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			            new Insets(5, 5, 5, 5), 0, 0));

		MainPanel.add(frameButton,
						new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
			            GridBagConstraints.CENTER, GridBagConstraints.NONE,
			            new Insets(5, 5, 10, 5), 0, 0));

		// pack sets the size from the preferred sizes, so it replaces the size set earlier by
		// setSize.
		pack();
	}

	private void Close(boolean OK) {
		if (OK) {
			DlgExt.CloseStatus	=	1;
		}

		dispose();
	}

	@Override
    public void dispose() {
	    // The button is deselected on every dispose, whether it came from Close or not.
	    super.dispose();

		frameButton.setSelected(false);
	}
}
