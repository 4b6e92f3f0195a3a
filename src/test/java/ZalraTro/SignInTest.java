package ZalraTro;

import static ZalraTro.CFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

// The branches of loading: the controller's menu item, a user without the right, an unknown account
public class SignInTest
{
	@Test
	public void ControllerGetsTheApprovalFilter() throws Exception
	{
		CFixture Fix = new CFixture("huber");
		try
		{
			assertTrue(JobsTest.Items(Fix.Menu()).contains("Nur noch nicht abgenommene Artnachweise anzeigen"));
			Fix.Choose("Nur noch nicht abgenommene Artnachweise anzeigen");
			Idle();
			assertEquals("(ABNAHME_LFU_ART = 0)", Fix.Module.getFilter(0, null, null, null));
		}
		finally
		{
			Fix.Close();
		}
	}

	@Test
	public void UserWithoutTheRightIsNotSignedInAndSeesNoMenu() throws Exception
	{
		CFixture Fix = new CFixture("gast");
		try
		{
			assertFalse(ModalShowing());
			assertFalse(Fix.Menu().isVisible());
			assertEquals("", Fix.Module.GetUserID());
			assertFalse(JobsTest.Items(Fix.Menu()).contains("Nur noch nicht abgenommene Artnachweise anzeigen"));
		}
		finally
		{
			Fix.Close();
		}
	}

	@Test
	public void UnknownAccountGetsThePortalsErrorOnceAndNoMenu() throws Exception
	{
		CFixture Fix = new CFixture("fremd");
		try
		{
			assertEquals("ZalraTro.GetUserID: Das Benutzerkonto 'fremd' ist im Libellen-Portal nicht bekannt.\n", Answer("OK"));
			Idle();
			assertFalse(ModalShowing());
			assertFalse(Fix.Menu().isVisible());
			assertEquals(CZalraTro.Unknown, Fix.Module.GetUserID());
		}
		finally
		{
			Fix.Close();
		}
	}
}
