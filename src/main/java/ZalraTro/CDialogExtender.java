/*
 * Shared setup helper that a dialog creates with itself. The constructor scales and sets the icon,
 * fixes the size and makes closing dispose the window. ScaleFont, DoPack and CenterParent all go
 * through the module's UIScaler. CenterParent packs first and then centers the dialog over the
 * top-level frame.
 */
package ZalraTro;

import RIS_View.CUIScaler;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class CDialogExtender
{
	private JDialog Dialog=null;
	protected CZalraTro ZalraTro=null;
	protected CUIScaler UIScaler=null;
	/**
	 * Stays 0 unless a dialog sets it; a window closing by the user resets it to 0.
	 */
	public int CloseStatus=0;

	public CDialogExtender(final CZalraTro zalraTro, final JDialog dialog, final String Icon)
	{
		ZalraTro=zalraTro;
		UIScaler= zalraTro.GetMod().getUIScaler();
		Dialog=dialog;
		// With a null dialog only the scaler is fetched. DoPack and CenterParent then fail, and
		// they print the exception instead of throwing it.
		if(dialog!=null)
		{
			if(Icon!=null && Icon.length()>0)
				dialog.setIconImage(UIScaler.GetScaledIcon(new ImageIcon(getClass().getResource(Icon))).getImage());
			dialog.setResizable(false);
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(final WindowEvent e)
				{
					CloseStatus=0;
				}});

		}
	}

	protected Font ScaleFont(final Font OrgFont)
	{
		return UIScaler.ScaleFont(OrgFont);
	}

	/**
	 * Der Dialog wird gepackt und mittig gegenüber dem Programmfenster ausgerichtet.
	 */
	protected void CenterParent()
	{
		try
		{
			DoPack();
			Dialog.setLocationRelativeTo(ZalraTro.GetMod().getToplevelFrame());
		}
		catch(final Throwable ex)
		{
			ex.printStackTrace();
		}
	}

	protected void DoPack()
	{
		try
		{
			// Content is scaled before pack, so pack measures the scaled sizes.
			UIScaler.ScaleContent((JComponent)Dialog.getContentPane(), null);
			Dialog.pack();
		}
		catch(final Throwable ex)
		{
			ex.printStackTrace();
		}
	}
}
