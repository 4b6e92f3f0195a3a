package ZalraTro;

import LibelleServer.CLibellePortal;

import RIS_View.CModuleHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: a fresh portal stand-in, the host stand-in signed in as one account and the module
 * loaded as the host's main does; answers modal dialogs and finds components as a user sees them.
 */
public class CFixture
{
	// the yes button of a confirm dialog in the default locale
	public static final String YES = javax.swing.UIManager.getString("OptionPane.yesButtonText", java.util.Locale.getDefault());

	public CLibellePortal Portal = null;
	public CModuleHost Host = null;
	public CZalraTro Module = null;
	// URLs the module handed to ShowUrl (browser, mail program)
	public List<String> Shown = new ArrayList<String>();

	private boolean OwnPortal = false;

	public CFixture(String User) throws Exception
	{
		this(User, null);
	}

	// a second user on the portal of another fixture, or on a fresh one
	public CFixture(String User, CLibellePortal Running) throws Exception
	{
		OwnPortal = (Running == null);
		Portal = OwnPortal ? CLibellePortal.Start(new URL(CModuleHost.ReadModuleSettings().getProperty("LibelleServer"))) : Running;
		if (OwnPortal)
			Portal.Outbox.delete();
		OnEdt(() -> {
			Host = new CModuleHost(User);
			Module = new CZalraTro(Host)
			{
				@Override
				public void ShowUrl(String Url)
				{
					Shown.add(Url);
				}
			};
			return null;
		});
		// the host loads the module; the sign-in of an unknown account shows its error meanwhile
		Later(() -> Host.LoadModule(Module));
		for (int Wait = 0; Module.GetCodeEntries() == null && Wait < 500; Wait++)
			Thread.sleep(20);
		Sync();
	}

	// the module's menu in the host's menu bar, or null
	public JMenu Menu() throws Exception
	{
		return OnEdt(() -> {
			JMenuBar Bar = ((JFrame)Host.getToplevelFrame()).getJMenuBar();
			return Bar.getMenuCount() > 0 ? Bar.getMenu(0) : null;
		});
	}

	// closes this host's windows; the portal too when this fixture started it
	public void Close() throws Exception
	{
		CloseWindows();
		if (OwnPortal)
			Portal.Stop();
	}

	public void CloseWindows() throws Exception
	{
		OnEdt(() -> {
			for (Window Wnd : Window.getWindows())
				if (Wnd == Host.getToplevelFrame() || Wnd.getOwner() == Host.getToplevelFrame())
					Wnd.dispose();
			return null;
		});
	}

	// waits until no modal dialog shows and the event queue has run dry
	public static void Idle() throws Exception
	{
		for (int Wait = 0; ModalShowing() && Wait < 250; Wait++)
			Thread.sleep(20);
		Sync();
	}

	public interface Call<T> { T Run() throws Exception; }

	public static <T> T OnEdt(Call<T> Job) throws Exception
	{
		AtomicReference<T> Result = new AtomicReference<T>();
		AtomicReference<Exception> Error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try { Result.set(Job.Run()); } catch (Exception ex) { Error.set(ex); }
		});
		if (Error.get() != null)
			throw Error.get();
		return Result.get();
	}

	// for actions that may open a modal dialog
	public static void Later(Runnable Job)
	{
		SwingUtilities.invokeLater(Job);
	}

	public static void Sync() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
	}

	public static void Click(AbstractButton Button)
	{
		Later(() -> Button.doClick());
	}

	// chooses a menu item of the module's menu
	public void Choose(String Text) throws Exception
	{
		AbstractButton Item = Button(Menu().getPopupMenu(), Text);
		if (Item == null)
			throw new AssertionError("no menu item " + Text);
		Click(Item);
	}

	/**
	 * Opens the mapping dialog as a user does (menu, consent OK) and returns its panel once the
	 * mapping tool is active.
	 */
	public CLibellePanel OpenMapping() throws Exception
	{
		Choose("Kartierdialog anzeigen...");
		Answer("OK");
		for (int Wait = 0; !(Host.getActiveTool() instanceof CLibelleTool) && Wait < 250; Wait++)
			Thread.sleep(20);
		Sync();
		return ((CDlgEditLibelle)Get(Module, "DlgEdit")).LibellePanel;
	}

	// types Text into the text field Field of Owner, as one user edit
	public static void Type(Object Owner, String Field, String Text) throws Exception
	{
		OnEdt(() -> {
			((JTextComponent)Get(Owner, Field)).setText(Text);
			return null;
		});
		Sync();
	}

	// picks the entry shown as Item in the combo Field of Owner
	public static void Pick(Object Owner, String Field, String Item) throws Exception
	{
		OnEdt(() -> {
			javax.swing.JComboBox<?> Combo = Get(Owner, Field);
			for (int Index = 0; Index < Combo.getItemCount(); Index++)
				if (Item.equals(String.valueOf(Combo.getItemAt(Index))))
				{
					Combo.setSelectedIndex(Index);
					return null;
				}
			throw new AssertionError("no entry " + Item);
		});
		Sync();
	}

	/**
	 * On an open mapping dialog: a new Fundort at X, Y with one complete record of the species
	 * Art, saved; returns the save message.
	 */
	public String NewFundort(CLibellePanel Panel, int X, int Y, String Ort, String Art) throws Exception
	{
		ClickMap(X, Y);
		Answer("OK");
		Pick(Panel, "comboFuoLRType", "Teich");
		Type(Panel, "txtFuoOrt", Ort);
		Click(Button(Panel, "Neu"));
		Sync();
		FillRecord(Panel, "01.05.2021", Art, "5");
		Click(Button(Panel, "Arteingabe übernehmen"));
		Sync();
		Click(Button(Panel, "Speichern"));
		return Answer("OK");
	}

	// a click on the map that loads the Fundort there
	public void Load(int X, int Y) throws Exception
	{
		ClickMap(X, Y);
		Idle();
	}

	// on an open mapping dialog: one's own saved Fundort "Am Weiher", loaded again
	public void LoadedFundort(CLibellePanel Panel) throws Exception
	{
		NewFundort(Panel, 300, 150, "Am Weiher", "Plattbauch");
		Load(300, 150);
	}

	/**
	 * Runs Job with the module loaded for User on a fresh portal, then closes both.
	 */
	public static void Run(String User, Job Body) throws Exception
	{
		CFixture Fix = new CFixture(User);
		try
		{
			Body.Run(Fix);
		}
		finally
		{
			Fix.Close();
		}
	}

	public interface Job { void Run(CFixture Fix) throws Exception; }

	// fills the detail tab: date, species, count, then Stadium, Methodik, Verhalten, Status
	public static void FillRecord(CLibellePanel Panel, String Date, String Art, String Anzahl) throws Exception
	{
		Type(Panel, "txtArtBeobDate", Date);
		Pick(Panel, "comboLibelArt", Art);
		Type(Panel, "txtArtAnzahl", Anzahl);
		Pick(Panel, "comboStadium", "Imago");
		Pick(Panel, "comboMethodik", "Sichtbeobachtung");
		Pick(Panel, "comboVerhalten", "Paarung");
		Pick(Panel, "comboStatus", "bodenständig");
	}

	// a left click on the map at the window pixel X, Y
	public void ClickMap(int X, int Y)
	{
		Component Map = Host.getMapComponent();
		Later(() -> Map.dispatchEvent(new MouseEvent(Map, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, X, Y, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Waits for the topmost modal dialog, returns its text and presses its button Button.
	 */
	public static String Answer(String Button) throws Exception
	{
		JDialog Dialog = WaitModal();
		String Text = OnEdt(() -> Text(Dialog));
		Click(Button(Dialog, Button));
		for (int Wait = 0; Dialog.isShowing() && Wait < 250; Wait++)
			Thread.sleep(20);
		Sync();
		return Text;
	}

	public static JDialog WaitModal() throws Exception
	{
		for (int Wait = 0; Wait < 500; Wait++)
		{
			JDialog Top = TopModal();
			if (Top != null)
				return Top;
			Thread.sleep(20);
		}
		throw new AssertionError("no modal dialog");
	}

	public static boolean ModalShowing() throws Exception
	{
		return TopModal() != null;
	}

	// the showing modal dialog on top (the youngest one), or null
	static JDialog TopModal() throws Exception
	{
		return OnEdt(() -> {
			JDialog Found = null;
			for (Window Wnd : Window.getWindows())
				if (Wnd instanceof JDialog && ((JDialog)Wnd).isModal() && Wnd.isShowing())
					Found = (JDialog)Wnd;
			return Found;
		});
	}

	// all label and text of a window, one line each
	public static String Text(Container Parent)
	{
		StringBuilder Text = new StringBuilder();
		for (Component Child : Parent.getComponents())
		{
			if (Child instanceof JLabel && ((JLabel)Child).getText() != null)
				Text.append(((JLabel)Child).getText()).append('\n');
			if (Child instanceof JTextComponent)
			{
				javax.swing.text.Document Doc = ((JTextComponent)Child).getDocument();
				try { Text.append(Doc.getText(0, Doc.getLength())).append('\n'); } catch (Exception ex) { throw new IllegalStateException(ex); }
			}
			if (Child instanceof Container)
				Text.append(Text((Container)Child));
		}
		return Text.toString();
	}

	// Parent and all components inside it
	public static List<Component> Components(Container Parent)
	{
		List<Component> All = new ArrayList<Component>();
		All.add(Parent);
		for (Component Child : Parent.getComponents())
			if (Child instanceof Container)
				All.addAll(Components((Container)Child));
			else
				All.add(Child);
		return All;
	}

	public static AbstractButton Button(Container Parent, String Text)
	{
		for (Component Child : Parent.getComponents())
		{
			if (Child instanceof AbstractButton && java.util.Objects.equals(Text, ((AbstractButton)Child).getText()))
				return (AbstractButton)Child;
			if (Child instanceof Container)
			{
				AbstractButton Found = Button((Container)Child, Text);
				if (Found != null)
					return Found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> T Get(Object Owner, String Name) throws Exception
	{
		for (Class<?> Type = Owner.getClass(); ; Type = Type.getSuperclass())
			for (Field Member : Type.getDeclaredFields())
				if (Member.getName().equals(Name))
				{
					Member.setAccessible(true);
					return (T)Member.get(Owner);
				}
	}
}
