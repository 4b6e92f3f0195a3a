// Stand-in for the host program's API (RIS_View): the host's toolbar toggle button.
package RIS_View;

import java.awt.Insets;
import javax.swing.Icon;
import javax.swing.JToggleButton;

public class CToggleButton extends JToggleButton
{
	public CToggleButton(boolean Selected, Icon ButtonIcon, String ToolTip)
	{
		super(ButtonIcon, Selected);
		setToolTipText(ToolTip);
		setMargin(new Insets(1, 1, 1, 1)); // compact like an icon button
	}
}
