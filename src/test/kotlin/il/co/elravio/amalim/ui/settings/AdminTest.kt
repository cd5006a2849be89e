/*
 * Drives the manager's branch list, user list and user editor through Compose UI tests built on
 * AppTest, and checks each result against the backend through graph.api instead of trusting the
 * screen. Each test signs in, reaches an admin screen from the home settings shortcut through
 * openAdmin, and types into fields located by their label text. After a save it waits with
 * waitGone for a form label to vanish and only then reads backend state inside onApp. The
 * 10-second waits cover saves that finish asynchronously after a click.
 */
package il.co.elravio.amalim.ui.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import il.co.elravio.amalim.AppTest
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.BranchDto
import il.co.elravio.amalim.data.api.LoginRequest
import il.co.elravio.amalim.data.api.UserAdminDto
import il.co.elravio.amalim.data.api.UserCreateRequest
import il.co.elravio.amalim.data.api.UserPatchRequest
import il.co.elravio.amalim.stubs.SEED_BRANCH_ID
import il.co.elravio.amalim.stubs.SEED_BRANCH_NAME
import il.co.elravio.amalim.stubs.SEED_MANAGER_ID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 10, jobs 5–7: the manager's branches, users and user editor. */
class AdminTest : AppTest() {

    /**
     * Taps the home screen's settings shortcut and then the settings row with the given string
     * resource, so the home screen must already be showing.
     */
    private fun openAdmin(row: Int) {
        click(str(R.string.home_quick_settings))
        click(str(row))
    }

    /**
     * Waits for the label, then targets the field that carries that label text. With clear set,
     * the field is emptied first so the new text replaces the old value instead of being appended
     * to it, which the rename and display-name edits rely on.
     */
    private fun type(label: String, text: String, clear: Boolean = false) {
        waitForText(label)
        if (clear) compose.onNodeWithText(label).performTextClearance()
        compose.onNodeWithText(label).performTextInput(text)
    }

    /**
     * Polls for up to 10 seconds until no node shows the text. The tests treat a form field's
     * label disappearing as the sign that the form closed after a successful save.
     */
    private fun waitGone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Both readers go straight to the backend, so assertions on them don't depend on what the list
     * currently renders.
     */
    private fun branches(): List<BranchDto> = onApp { graph.api.branches() }.branches
    private fun users(): List<UserAdminDto> = onApp { graph.api.users(null) }.users
    /**
     * Gives the vertical position, in root coordinates, of the one node showing the text;
     * fetchSemanticsNode fails if none or several nodes match, so each label compared must be
     * unique on screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test
    fun aManagerAddsRenamesAndDeactivatesABranch() {
        signIn()
        openAdmin(R.string.settings_row_branches)
        waitForText(SEED_BRANCH_NAME)
        click(str(R.string.branches_new))
        type(str(R.string.branches_field_name), "סניף צפון")
        click(str(R.string.common_add))
        waitGone(str(R.string.branches_field_name))
        // The id is taken from the backend so the rename can later be checked by id rather than by
        // name; single fails if the new name was stored twice.
        val id = branches().single { it.name == "סניף צפון" }.id
        click("סניף צפון")
        type(str(R.string.branches_field_name), "סניף דרום", clear = true)
        click(str(R.string.common_save))
        waitGone(str(R.string.branches_field_name))
        assertEquals("סניף דרום", branches().single { it.id == id }.name)
        // The active switch is matched by its content description together with an ancestor
        // showing the renamed branch, so the seed branch's switch, which has the same description,
        // is not the one clicked.
        compose.onNode(hasContentDescription(str(R.string.branches_active)) and hasAnyAncestor(hasText("סניף דרום")))
            .performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(10_000) { !branches().single { it.id == id }.isActive }
        waitForText(str(R.string.branches_inactive))
        // Deactivating the new branch must leave the seed branch active.
        assertTrue(branches().single { it.id == SEED_BRANCH_ID }.isActive)
    }

    @Test
    fun usersAreListedUnderTheirBranch() {
        login()
        // The branch and both users are created through the graph, not the UI, with each user
        // under a different branch.
        val north = onApp { graph.admin.createBranch("סניף צפון") }
        onApp {
            graph.api.createUser(UserCreateRequest("dana", "דנה", "2468", SEED_BRANCH_ID, isManager = false))
            graph.api.createUser(UserCreateRequest("yossi", "יוסי", "1357", north.id, isManager = false))
        }
        openHome()
        openAdmin(R.string.settings_row_users)
        waitForText("yossi")
        // Groups go by branch name; each branch's header comes right above its own users.
        val rows = listOf("סניף צפון", "yossi", SEED_BRANCH_NAME, "dana")
        // The list equals its own copy sorted by on-screen height only if each entry sits lower
        // than the one before, so the north header precedes its user, which precedes the seed
        // header and its user.
        assertEquals(rows, rows.sortedBy { top(it) })
    }

    @Test
    fun aManagerCreatesAUserAndAnEditSendsOnlyTheChangedFields() {
        login()
        val north = onApp { graph.admin.createBranch("סניף צפון") }
        openHome()
        openAdmin(R.string.settings_row_users)
        click(str(R.string.users_new))
        type(str(R.string.user_edit_username), " Dana")
        type(str(R.string.user_edit_display_name), "דנה")
        type(str(R.string.user_edit_pin), "2468")
        type(str(R.string.user_edit_pin_confirm), "2468")
        // The branch field shows the seed branch as its current choice; it is scrolled into view
        // and tapped to open the picker, then the north branch is picked.
        compose.onNodeWithText(SEED_BRANCH_NAME).performScrollTo().performClick()
        click("סניף צפון")
        click(str(R.string.user_edit_manager_hint))
        click(str(R.string.common_save))
        compose.waitUntil(10_000) { users().any { it.username == "dana" } }
        val dana = users().single { it.username == "dana" }
        assertEquals(listOf("דנה", north.id, true), listOf(dana.displayName, dana.branchId, dana.isManager))
        // Signing in with the new username and PIN throws if the account or PIN was not stored,
        // which fails the test.
        onApp { graph.api.login(LoginRequest("dana", "2468")) }
        waitGone(str(R.string.user_edit_pin_confirm))
        // Back on the list, open her; meanwhile another manager takes her role away on the backend.
        click("dana")
        waitForText(str(R.string.user_edit_reset_section))
        onApp { graph.api.patchUser(dana.id, UserPatchRequest(isManager = false)) }
        type(str(R.string.user_edit_display_name), "דנה כהן", clear = true)
        click(str(R.string.common_save))
        compose.waitUntil(10_000) { users().single { it.id == dana.id }.displayName == "דנה כהן" }
        assertFalse(users().single { it.id == dana.id }.isManager)
    }

    @Test
    fun aManagerResetsAPinAfterAConfirmAndCannotLockThemselvesOut() {
        login()
        onApp { graph.api.createUser(UserCreateRequest("dana", "דנה", "2468", SEED_BRANCH_ID, isManager = false)) }
        openHome()
        openAdmin(R.string.settings_row_users)
        click("dana")
        // The user editor's reset section takes the new PIN twice before its action is enabled.
        type(str(R.string.user_edit_reset_new), "1111")
        type(str(R.string.user_edit_reset_confirm), "1111")
        click(str(R.string.user_edit_reset_action))
        waitForText(str(R.string.user_edit_reset_dialog_body, "דנה"))
        // The dialog's confirm button carries the same text as the reset-confirm field's label, so
        // onLast picks the later node in the tree, which here is the dialog's button.
        compose.onAllNodesWithText(str(R.string.user_edit_reset_confirm)).onLast()
            .performSemanticsAction(SemanticsActions.OnClick)
        waitForText(str(R.string.user_edit_reset_done))
        // Signing in with the reset PIN proves the reset reached the backend.
        onApp { graph.api.login(LoginRequest("dana", "1111")) }
        // The manager's own row: taking away their own manager role is refused with its message.
        compose.onAllNodes(hasContentDescription(str(R.string.common_back)))[0].performSemanticsAction(SemanticsActions.OnClick)
        click("admin")
        // On the signed-in manager's own row, the same tap turns their manager flag off, which the
        // save then refuses.
        click(str(R.string.user_edit_manager_hint))
        click(str(R.string.common_save))
        waitForText(str(R.string.user_edit_error_self_lockout))
        // The refused save must leave the backend's manager flag set.
        assertTrue(users().single { it.id == SEED_MANAGER_ID }.isManager)
    }
}
