/*
 * Unit tests for PinRules and for the ChangePinUi and UserEditUi form states, with no UI and no
 * backend. They fix which Problem each bad input reports and the order the checks run in, plus
 * when the forms allow saving, submitting or resetting.
 */
package il.co.elravio.amalim.ui.settings

import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.UserAdminDto
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.settings.PinRules.Problem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The PIN and username rules the change-PIN and user forms rest on. */
class PinRulesTest {

    @Test
    fun aPinIsFourToEightAsciiDigits() {
        listOf("0123", "12345678").forEach { assertTrue(it, PinRules.isValid(it)) }
        // Non-ASCII digit characters fail as well, so a valid PIN needs the ASCII digits 0–9
        // specifically, not any Unicode digit.
        listOf("", "123", "123456789", "12a4", "12 4", "١٢٣٤").forEach { assertFalse(it, PinRules.isValid(it)) }
        // "12" twice matches its confirm but still reports Length, so checkNew tests the length
        // before comparing the two values.
        assertEquals(Problem.Length, PinRules.checkNew("12", "12"))
        assertEquals(Problem.Mismatch, PinRules.checkNew("1234", "1243"))
        assertNull(PinRules.checkNew("1234", "1234"))
    }

    @Test
    fun aPinChangeChecksTheCurrentPinThenTheNewOneThenTheConfirmThenThatItDiffers() {
        // The current PIN's length is checked first even when the new one and its confirm are
        // fine; SameAsCurrent is reported only after length and match both pass.
        assertEquals(Problem.Length, PinRules.checkChange("12", "5678", "5678"))
        assertEquals(Problem.Length, PinRules.checkChange("1234", "56", "56"))
        assertEquals(Problem.Mismatch, PinRules.checkChange("1234", "5678", "5679"))
        assertEquals(Problem.SameAsCurrent, PinRules.checkChange("1234", "1234", "1234"))
        assertNull(PinRules.checkChange("1234", "5678", "5678"))
        // canSubmit follows checkChange and is also off while a request is busy.
        assertFalse(ChangePinUi("1234", "5678", "5679").canSubmit)
        assertFalse(ChangePinUi("1234", "5678", "5678", busy = true).canSubmit)
        assertTrue(ChangePinUi("1234", "5678", "5678").canSubmit)
    }

    @Test
    fun aUsernameIsTwoToThirtyTwoLowerCaseLatinLettersDigitsOrDotUnderscoreDash() {
        // Normalizing trims surrounding spaces and lowercases, and isValidUsername accepts "
        // Dana.C ", so validation applies to the normalized form.
        assertEquals("dana.c", PinRules.normalizeUsername(" Dana.C "))
        listOf(" Dana.C ", "d2", "a_b-c.d", "x".repeat(32)).forEach { assertTrue(it, PinRules.isValidUsername(it)) }
        listOf("d", "x".repeat(33), "dana cohen", "דנה", "dana@shop").forEach { assertFalse(it, PinRules.isValidUsername(it)) }
    }

    @Test
    fun aNewUserNeedsAValidUsernameAndPinWhileAnEditNeedsNeither() {
        // The shared base is a loaded new-user form with a display name and branch, so each copy
        // below changes exactly one input.
        val ready = UserEditUi(isNew = true, load = Load.Ready(Unit), displayName = "דנה", branchId = "b1")
        val form = ready.copy(username = "dana", pin = "2468", pinConfirm = "2468")
        assertTrue(form.canSave)
        // usernameError yields a string resource id for the form to show, not a text.
        assertEquals(R.string.user_edit_username_invalid, form.copy(username = "d").usernameError)
        assertFalse(form.copy(username = "d").canSave)
        assertFalse(form.copy(pinConfirm = "2469").canSave)
        // A null branch alone blocks saving.
        assertFalse(form.copy(branchId = null).canSave)
        val user = UserAdminDto("u2", "dana", "דנה", isManager = false, branchId = "b1")
        // An edit carries the original user and no PIN fields, yet can be saved; canReset needs
        // both reset fields filled and matching and no busy request.
        val edit = ready.copy(isNew = false, original = user, username = "dana")
        assertTrue(edit.canSave)
        assertFalse(edit.canReset)
        assertTrue(edit.copy(resetPin = "1111", resetConfirm = "1111").canReset)
        assertFalse(edit.copy(resetPin = "1111", resetConfirm = "1111", busy = true).canReset)
    }
}
