// Stand-in for the host program's API (RIS_View): scales fonts, icons and sizes of the user
// interface by one factor (host setting UIScale, 1.0 when not set).
package RIS_View;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;

public class CUIScaler
{
	private double Factor = 1.0;

	public CUIScaler(double Factor)
	{
		this.Factor = Factor;
	}

	public int ScaleInt(int Value)
	{
		return (int)Math.round(Value * Factor);
	}

	public Font ScaleFont(Font OrgFont)
	{
		if (OrgFont == null || Factor == 1.0)
			return OrgFont;
		return OrgFont.deriveFont((float)(OrgFont.getSize2D() * Factor));
	}

	public ImageIcon GetScaledIcon(ImageIcon Icon)
	{
		if (Factor == 1.0 || Icon.getIconWidth() <= 0)
			return Icon;
		return new ImageIcon(Icon.getImage().getScaledInstance(ScaleInt(Icon.getIconWidth()), ScaleInt(Icon.getIconHeight()), Image.SCALE_SMOOTH));
	}

	public void ScaleMenu(JMenu Menu)
	{
		ScaleComponent(Menu, null);
		for (Component Item : Menu.getMenuComponents())
			ScaleComponent(Item, null);
	}

	// Scales the fonts of Content and all its children; BaseFont, when given, replaces their own
	public void ScaleContent(Container Content, Font BaseFont)
	{
		ScaleComponent(Content, BaseFont);
		for (Component Child : Content.getComponents())
		{
			if (Child instanceof Container)
				ScaleContent((Container)Child, BaseFont);
			else
				ScaleComponent(Child, BaseFont);
		}
	}

	// each component is scaled once, however often its dialog is packed
	private void ScaleComponent(Component Comp, Font BaseFont)
	{
		if (Comp instanceof JComponent)
		{
			JComponent JComp = (JComponent)Comp;
			if (JComp.getClientProperty(CUIScaler.class) != null)
				return;
			JComp.putClientProperty(CUIScaler.class, Boolean.TRUE);
		}
		Font OrgFont = BaseFont != null ? BaseFont : Comp.getFont();
		if (OrgFont != null)
			Comp.setFont(ScaleFont(OrgFont));
	}
}
