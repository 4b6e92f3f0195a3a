/*
 * Non-modal editing window that hosts a CLibellePanel in edit mode. It passes Fundort data, tool
 * deselection and painting on to that panel. Closing hides the window and calls OnToolBoxClosing.
 * Each time the window gains focus it activates the panel's tool and then calls OnGetEditFocus.
 */
package ZalraTro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.geom.AffineTransform;

import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class CDlgEditLibelle extends JDialog implements WindowFocusListener
{
	protected CDialogExtender DlgExt		=null;
	protected JPanel MainPanel				=null;
	protected CLibellePanel LibellePanel	=null;

	public CDlgEditLibelle(final CZalraTro ZalraTro, final String Title)
	{
		super(ZalraTro.GetMod().getToplevelFrame(), Title, false);

		try
		{
			// The extender sets DISPOSE_ON_CLOSE, so jbInit must run afterwards for its
			// HIDE_ON_CLOSE to take effect.
			DlgExt = new CDialogExtender(ZalraTro, this, "res_digi.gif");
			jbInit();
		}
		catch(final Throwable ex)
		{
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception
	{
	    setSize(new Dimension(640, 440));
	    setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

	    addWindowFocusListener(this);

	    // Enter löst fokussierte Buttons genauso aus wie die Leertaste
	    final InputMap im = (InputMap)UIManager.getDefaults().get("Button.focusInputMap");
	    final Object pressedAction = im.get(KeyStroke.getKeyStroke("pressed SPACE"));
	    final Object releasedAction = im.get(KeyStroke.getKeyStroke("released SPACE"));
	    // The input map comes from the shared UI defaults. The Enter mapping therefore applies to
	    // every button using that look-and-feel map, not just this dialog's.
	    im.put(KeyStroke.getKeyStroke("pressed ENTER"), pressedAction);
	    im.put(KeyStroke.getKeyStroke("released ENTER"), releasedAction);

	    LibellePanel = new  CLibellePanel(DlgExt.ZalraTro, CZalraTro.ModeEdit);

		MainPanel = new JPanel();
		MainPanel.setLayout(new BorderLayout());
		getContentPane().add(MainPanel);
		MainPanel.add(LibellePanel, BorderLayout.CENTER);
		// Scales and packs, but sets no position.
		DlgExt.DoPack();

		addWindowListener(
				new WindowAdapter(){
	            @Override
				public void windowClosing(final WindowEvent e){
	            	// The extender's own listener also runs on closing and resets CloseStatus to
	            	// 0.
	            	DlgExt.ZalraTro.OnToolBoxClosing();
	            }
	        });
	}

	public void SetArtenFundort(final ArtenFundort LibellenOrt)
	{
		LibellePanel.SetArtenFundort(LibellenOrt);
	}

	public void SetToolDeselected(final String NewActiveToolID)
	{
		LibellePanel.SetToolDeselected(NewActiveToolID);
	}

	public void OnPaint(final Graphics g, final AffineTransform t)
	{
		// Painting is skipped while the window is hidden, for example after it has been closed.
		if(!isShowing())
			return;
		LibellePanel.OnPaint(g,t);
	}

	private void Close(final boolean OK)
	{
		// A CloseStatus of 1 records an OK close; otherwise it keeps its current value.
		if(OK)
			DlgExt.CloseStatus=1;
		dispose();
	}

	@Override
	public void windowGainedFocus(final WindowEvent e)
	{
	    // The panel's tool is activated before ZalraTro is told that the edit window has focus.
	    LibellePanel.SetToolActive();
	    DlgExt.ZalraTro.OnGetEditFocus();
	}

	@Override
	public void windowLostFocus(final WindowEvent e)
	{
	}
}
