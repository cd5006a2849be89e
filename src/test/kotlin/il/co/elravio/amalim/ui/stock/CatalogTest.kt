/*
 * Covers the catalog screen and the product editor as a manager uses them: grouping by kind,
 * inactive marks, search, creating a set with components, editing, and deactivating. Products are
 * created on the backend through graph.api and pulled onto the device with graph.catalog.refresh
 * before the catalog opens. Results are read back with backendProduct, which also finds inactive
 * products, and the tests wait for the editor to close by watching its kind label disappear.
 */
package il.co.elravio.amalim.ui.stock

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import il.co.elravio.amalim.AppTest
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.ComponentInput
import il.co.elravio.amalim.data.api.ProductCreateRequest
import il.co.elravio.amalim.data.api.ProductDto
import il.co.elravio.amalim.data.db.ProductEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 6, jobs 5–6: the catalog and the product editor, as a manager uses them. */
class CatalogTest : AppTest() {

    /**
     * Creates the product on the backend with a fixed recommended price of 5000 and optional set
     * components.
     */
    private fun product(kind: String, name: String, components: List<ComponentInput>? = null): ProductDto =
        onApp { graph.api.createProduct(ProductCreateRequest(kind, name, recommendedPrice = 5000, components = components)).product }

    /**
     * Inactive products are included so a deactivated product can still be found; the first
     * product with the given name is returned, or null if none matches.
     */
    private fun backendProduct(name: String): ProductDto? =
        onApp { graph.api.products(includeInactive = true) }.products.firstOrNull { it.name == name }

    private fun openCatalog() {
        openHome()
        click(str(R.string.home_quick_catalog))
        waitForText(str(R.string.catalog_action_new))
    }

    /**
     * Assumes the screen has exactly one editable text node, the search field; waitForIdle lets
     * the filtered list recompose before the next assertion.
     */
    private fun search(query: String) {
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(query)
        compose.waitForIdle()
    }

    /**
     * The field is cleared before typing so it holds exactly the new text.
     */
    private fun type(label: Int, text: String) {
        compose.onNodeWithText(str(label)).performTextClearance()
        compose.onNodeWithText(str(label)).performTextInput(text)
    }

    /** Waits for the editor to close. */
    private fun waitEditorClosed() = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(str(R.string.edit_kind)).fetchSemanticsNodes().isEmpty()
    }

    /** Deactivates through the action beside save and the dialog's confirm button. */
    private fun deactivate() {
        click(str(R.string.edit_deactivate))
        waitForText(str(R.string.edit_deactivate_title))
        compose.onAllNodesWithText(str(R.string.edit_deactivate)).onLast().performClick()
        compose.waitForIdle()
    }

    @Test
    fun theCatalogGroupsByKindMarksInactiveSearchesAndOpensANewProduct() {
        login()
        product("lulav", "לולב כסוף")
        val old = product("lulav", "לולב ישן")
        product("esrog", "אתרוג תימני")
        onApp {
            graph.api.deleteProduct(old.id)
            graph.catalog.refresh()
        }
        openCatalog()
        waitForText(str(R.string.kind_esrog))
        compose.onNodeWithText("אתרוג תימני").assertExists()
        search("לולב")
        waitForText(str(R.string.kind_lulav))
        compose.onNodeWithText("לולב כסוף").assertExists()
        // Only the clickable row is matched, and it must carry the inactive mark alongside the
        // name.
        compose.onNode(hasText("לולב ישן") and hasClickAction()).assert(hasText(str(R.string.catalog_inactive)))
        // With the search applied, products that don't match are gone from the list.
        assertTrue(compose.onAllNodesWithText("אתרוג תימני").fetchSemanticsNodes().isEmpty())
        click(str(R.string.catalog_action_new))
        waitForText(str(R.string.edit_kind))
    }

    @Test
    fun theEditorCreatesASetWithItsComponentsAfterRefusingAnInvalidOne() {
        login()
        val esrog = product("esrog", "אתרוג תימני")
        val lulav = product("lulav", "לולב כסוף")
        onApp {
            graph.catalog.refresh()
            // A product this device still lists that the backend no longer has.
            graph.db.catalog().upsertProduct(ProductEntity("gone", "hadas", "הדס שנמחק", null, 1000, null, true, 0))
        }
        openCatalog()
        click(str(R.string.catalog_action_new))
        click(str(R.string.kind_set))
        type(R.string.edit_name, "סט מהודר")
        type(R.string.edit_price, "250")
        type(R.string.edit_cost, "180")
        listOf("הדס שנמחק", "אתרוג תימני", "אתרוג תימני", "לולב כסוף").forEach {
            click(str(R.string.edit_add_component))
            // The picker's row, not the line the editor already lists.
            compose.onNode(hasText(it) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
            compose.waitForIdle()
        }
        click(str(R.string.common_save))
        waitForText(str(R.string.edit_error_invalid_component))
        // The first line is the one the backend refused.
        click(str(R.string.edit_remove))
        click(str(R.string.common_save))
        compose.waitUntil(10_000) { backendProduct("סט מהודר") != null }
        val set = backendProduct("סט מהודר")!!
        assertEquals(Triple("set", 25000L, 18000L), Triple(set.kind, set.recommendedPrice, set.avgCost))
        val components = onApp { graph.api.products(true) }.setComponents.filter { it.setProductId == set.id }
        assertEquals(mapOf(esrog.id to 2, lulav.id to 1), components.associate { it.componentProductId to it.qty })
        waitEditorClosed()
    }

    @Test
    fun theEditorSavesAnEditAndDeactivatesAfterAConfirmButNotAComponentOfASet() {
        login()
        val esrog = product("esrog", "אתרוג תימני")
        product("hadas", "הדס ירוק")
        // The set has the first product as a component, so that product may not be deactivated.
        product("set", "סט", components = listOf(ComponentInput(esrog.id, 1)))
        onApp { graph.catalog.refresh() }
        openCatalog()
        search("אתרוג")
        click("אתרוג תימני")
        waitForText(str(R.string.edit_title_edit))
        type(R.string.edit_name, "אתרוג מרוקאי")
        click(str(R.string.common_save))
        compose.waitUntil(10_000) { backendProduct("אתרוג מרוקאי") != null }
        waitEditorClosed()
        // A component of an active set stays active, and the editor says why.
        click("אתרוג מרוקאי")
        waitForText(str(R.string.edit_title_edit))
        deactivate()
        waitForText(str(R.string.edit_error_product_in_set))
        assertTrue(backendProduct("אתרוג מרוקאי")!!.isActive)
        // Leaves the editor after the refused deactivation and returns to the catalog.
        compose.onNodeWithContentDescription(str(R.string.common_back)).performClick()
        search("ירוק")
        click("הדס ירוק")
        waitForText(str(R.string.edit_title_edit))
        deactivate()
        // A product that is in no set is deactivated on the backend, and the catalog then marks it
        // inactive.
        compose.waitUntil(10_000) { backendProduct("הדס ירוק")?.isActive == false }
        waitEditorClosed()
        waitForText(str(R.string.catalog_inactive))
    }
}
