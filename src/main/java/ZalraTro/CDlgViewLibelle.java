/*
 * Non-modal viewer that wraps a CLibellePanel in view mode; SetArtenFundort hands it the record to
 * display. While the dialog is open, a key dispatcher on the global focus manager closes it when
 * Escape is pressed, and the dispose override unregisters that dispatcher.
 */
package ZalraTro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class CDlgViewLibelle extends JDialog
{
	protected CDialogExtender DlgExt = null;

	protected JPanel MainPanel = null;

	protected CLibellePanel LibellePanel = null;

	private KeyEventDispatcher KeyDispatcher = null;

	public CDlgViewLibelle(CZalraTro zalraTro, String Title)
	{
		// false makes the dialog modeless, so the main window stays usable while it is open.
		super(zalraTro.GetMod().getToplevelFrame(), Title, false);
		try
		{
			DlgExt = new CDialogExtender(zalraTro, this, "res_libelle.gif");
			jbInit();
		}
		catch (Throwable ex)
		{
			// Throwable is caught, so errors from building the panel are also only printed.
			ex.printStackTrace();
		}

	}																			// Constructor

	void jbInit() throws Exception
	{
		setSize(new Dimension(640, 440));
		LibellePanel = new CLibellePanel(DlgExt.ZalraTro, CZalraTro.ModeView);
		MainPanel = new JPanel();
		MainPanel.setLayout(new BorderLayout());
		getContentPane().add(MainPanel);
		MainPanel.add(LibellePanel, BorderLayout.CENTER);
		// Called only after the panel is added, so the packed size fits it.
		DlgExt.DoPack();

		// Registered with the global focus manager until dispose. The null check limits Escape to
		// moments when this dialog owns the focus. Returning false lets the key continue as normal.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(KeyDispatcher = new KeyEventDispatcher()
		{
			public boolean dispatchKeyEvent(KeyEvent e)
			{
				if ((getFocusOwner() != null) && (e.getID() == KeyEvent.KEY_PRESSED) && (e.getKeyCode() == KeyEvent.VK_ESCAPE))
					Close(false);

				return false;
			}
		});

	} // jbInit

	public void SetArtenFundort(ArtenFundort LibellenOrt)
	{
		LibellePanel.SetArtenFundort(LibellenOrt);
	}

	private void Close(boolean OK)
	{
		if (OK)
			DlgExt.CloseStatus = 1;

		dispose();
	} // Close

	@Override
	public void dispose()
	{
		// The focus manager is global, so without this removal the dispatcher would outlive the
		// dialog and still react to Escape.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(KeyDispatcher);
		super.dispose();
	}

} // CDlgViewLibelle
