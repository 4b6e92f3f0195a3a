/*
 * Runs one account per test through CFixture.Run and checks what loading gives it: which menu
 * items appear, whether the menu is visible, the filter and GetUserID.
 */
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
		CFixture.Run("huber", Fix -> {
			assertTrue(JobsTest.Items(Fix.Menu()).contains("Nur noch nicht abgenommene Artnachweise anzeigen"));
			Fix.Choose("Nur noch nicht abgenommene Artnachweise anzeigen");
			Idle();
			// Once the item is chosen, the filter for index 0 is only the approval condition.
			assertEquals("(ABNAHME_LFU_ART = 0)", Fix.Module.getFilter(0, null, null, null));
		});
	}

	@Test
	public void UserWithoutTheRightIsNotSignedInAndSeesNoMenu() throws Exception
	{
		CFixture.Run("gast", Fix -> {
			assertFalse(ModalShowing());
			assertFalse(Fix.Menu().isVisible());
			// An account without the right gets "", whereas an unknown account gets
			// CZalraTro.Unknown.
			assertEquals("", Fix.Module.GetUserID());
			assertFalse(JobsTest.Items(Fix.Menu()).contains("Nur noch nicht abgenommene Artnachweise anzeigen"));
		});
	}

	@Test
	public void UnknownAccountGetsThePortalsErrorOnceAndNoMenu() throws Exception
	{
		CFixture.Run("fremd", Fix -> {
			// The portal's message, prefixed with "ZalraTro.GetUserID: " and ended with a newline.
			assertEquals("ZalraTro.GetUserID: Das Benutzerkonto 'fremd' ist im Libellen-Portal nicht bekannt.\n", Answer("OK"));
			Idle();
			// No second dialog follows, so the error is shown once.
			assertFalse(ModalShowing());
			assertFalse(Fix.Menu().isVisible());
			assertEquals(CZalraTro.Unknown, Fix.Module.GetUserID());
		});
	}
}
