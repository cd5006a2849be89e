/*
 * Drives the running app through Compose UI tests to check the customers list and the customer
 * editor against the backend. Customers are seeded through the app graph's api before any screen
 * opens. Each test logs in and navigates from home, and the asserts read back from the api to see
 * what a save stored. Waiting for on-screen text is how each step knows the previous one has taken
 * effect.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import il.co.elravio.amalim.AppTest
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.data.api.CustomerUpsertRequest
import il.co.elravio.amalim.data.api.ProductCreateRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 7, jobs 5–6: the customers list and the customer editor. */
class CustomersTest : AppTest() {

    /**
     * Creates the customer straight through the api, so it exists only on the backend until a
     * screen refreshes.
     */
    private fun customer(name: String, phone: String? = null) =
        onApp { graph.api.createCustomer(CustomerUpsertRequest(name, phone)).customer }

    private fun backendCustomers() = onApp { graph.api.customers(null) }.customers

    /**
     * True once no node carries the text; used to wait until a search has removed a row.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /**
     * Waits for the new-customer button, which marks that the list screen is up.
     */
    private fun openCustomers() {
        openHome()
        click(str(R.string.home_quick_customers))
        waitForText(str(R.string.customers_new))
    }

    @Test
    fun theListShowsTheBackendsCustomersSearchesAndOpensOneOrANewOne() {
        login()
        customer("דנה לוי", "050-1111111")
        customer("יוסי כהן")
        openCustomers()
        // Known only to the backend until the list refreshes the local book.
        waitForText("דנה לוי")
        waitForText(str(R.string.customers_no_phone))
        // The search field is found as the node that accepts text input. A partial phone keeps the
        // customer whose number holds it and drops the one with no phone.
        compose.onNode(hasSetTextAction()).performTextInput("050-1")
        compose.waitUntil(10_000) { gone("יוסי כהן") }
        click("דנה לוי", substring = true)
        waitForText(str(R.string.customer_edit_title_edit))
        waitForText("050-1111111")
        // Back is pressed through the OnClick semantics action rather than a touch.
        compose.onNodeWithContentDescription(str(R.string.common_back)).performSemanticsAction(SemanticsActions.OnClick)
        click(str(R.string.customers_new))
        waitForText(str(R.string.customer_edit_save_new))
    }

    @Test
    fun theEditorSavesAndCreatesAndHandsANewCustomerBackToTheSale() {
        login()
        val yossi = customer("יוסי")
        openCustomers()
        click("יוסי")
        waitForText(str(R.string.customer_edit_save_edit))
        // The name field is found by the name it currently shows and replaced in place. The notes
        // field is found by its label.
        compose.onNodeWithText("יוסי").performTextReplacement("יוסי כהן")
        compose.onNodeWithText(str(R.string.customer_edit_notes)).performTextInput("לקוח קבוע")
        click(str(R.string.customer_edit_save_edit))
        waitForText(str(R.string.customers_new))
        waitForText("יוסי כהן")
        // The backend must hold the new name and notes under the same id, which shows the save
        // updated the customer rather than creating another.
        assertEquals(listOf("יוסי כהן" to "לקוח קבוע"), backendCustomers().filter { it.id == yossi.id }.map { it.name to it.notes })
        click(str(R.string.customers_new))
        // The name field starts below the top bar's back arrow, and a real touch focuses it.
        waitForText(str(R.string.customer_edit_name))
        val name = compose.onNodeWithText(str(R.string.customer_edit_name))
        val back = compose.onNodeWithContentDescription(str(R.string.common_back)).fetchSemanticsNode()
        assertTrue(name.fetchSemanticsNode().boundsInRoot.top >= back.boundsInRoot.bottom)
        // performClick sends a real touch, unlike the semantics action used for back, so the focus
        // assert proves a touch reaches the field.
        name.performClick().assertIsFocused()
        name.performTextInput("רותי")
        compose.onNodeWithText(str(R.string.customer_edit_phone)).performTextInput("052-2222222")
        click(str(R.string.customer_edit_save_new))
        waitForText("רותי")
        // The new customer is looked up on the backend by name, and its phone must be stored as
        // typed.
        assertEquals("052-2222222", backendCustomers().single { it.name == "רותי" }.phone)
        // A sale's customer picker can create one, and the sale gets it.
        onApp {
            // The product is created and the catalog refreshed so the sale screen can list it.
            graph.api.createProduct(ProductCreateRequest(kind = "esrog", name = "אתרוג מהודר", recommendedPrice = 5000))
            graph.catalog.refresh()
        }
        compose.onNodeWithContentDescription(str(R.string.common_back)).performSemanticsAction(SemanticsActions.OnClick)
        click(str(R.string.home_new_sale))
        click("אתרוג מהודר")
        // The summary button's text carries the item count and the total: one item at 5000.
        click(str(R.string.sale_items_summary, 1, Money.display(5000)))
        // The add-customer entry lies below the visible area, so the scrollable container is
        // scrolled to it first.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(str(R.string.sale_customer_add)))
        click(str(R.string.sale_customer_add))
        // The picker's add button opens the same editor. Saving returns to the sale's payment
        // step, which now shows the new customer.
        click(str(R.string.common_add))
        compose.onNodeWithText(str(R.string.customer_edit_name)).performTextInput("מיכל")
        click(str(R.string.customer_edit_save_new))
        waitForText(str(R.string.sale_to_pay))
        waitForText("מיכל")
    }
}
