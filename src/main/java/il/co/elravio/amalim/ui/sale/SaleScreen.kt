/*
 * Runs a sale as one composable that renders the screen for the view model's current stage. The
 * view model is keyed by a saveable counter, so bumping the counter from Done starts a fresh sale
 * with a new view model. A customer id left in the current back-stack entry's SavedStateHandle is
 * applied to the view model and then cleared. Back presses step back a stage or pop to home.
 */
package il.co.elravio.amalim.ui.sale

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.LocalAppGraph

/**
 * 4-stage sale flow:
 *
 *  1. Pick
 *  2. Cart
 *  3. Pay
 *  4. Done
 */
@Composable
fun SaleScreen(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // Bumped when the next sale is started; used as the viewModel key so a
    // fresh VM is created.
    var sessionKey by rememberSaveable { mutableIntStateOf(0) }

    val factory: ViewModelProvider.Factory = factoryOf { SaleViewModel(graph) }
    // When sessionKey moves from 0 to 1, the key changes from "sale-0" to "sale-1", so viewModel()
    // builds a new SaleViewModel instead of returning the cached one.
    val vm: SaleViewModel = viewModel(key = "sale-$sessionKey", factory = factory)
    val state by vm.ui.collectAsState()

    // Customer id handed back through the back-stack entry's SavedStateHandle;
    // apply it to the VM and clear it.
    val backEntry = nav.currentBackStackEntry
    val handle = backEntry?.savedStateHandle
    // Remembered per handle so recompositions keep collecting the same StateFlow; this is null
    // when there is no back-stack entry.
    val resultFlow = remember(handle) {
        handle?.getStateFlow<String?>(CUSTOMER_RESULT_KEY, null)
    }
    val pickedId = resultFlow?.collectAsState()?.value
    LaunchedEffect(pickedId) {
        if (pickedId != null) {
            vm.setCustomerById(pickedId)
            // Resetting the key to null lets a later pick of the same id count as a change and run
            // the effect again.
            handle?.set(CUSTOMER_RESULT_KEY, null)
        }
    }

    // Non-inclusive, so home stays on top; Pick and Done both use this.
    val onBack: () -> Unit = {
        // Pop back to home.
        nav.popBackStack(Routes.HOME, inclusive = false)
    }
    when (state.stage) {
        SaleStage.Pick -> {
            BackHandler(onBack = onBack)
            PickStage(vm, state, onBack = onBack)
        }
        SaleStage.Cart -> {
            // Back from Cart and Pay moves the view model to the previous stage instead of leaving
            // the screen.
            BackHandler(onBack = vm::goToPick)
            CartStage(
                vm, state,
                onEditCustomer = {
                    nav.navigate(Routes.customerEdit()) { launchSingleTop = true }
                },
            )
        }
        SaleStage.Pay -> {
            BackHandler(onBack = vm::backToCart)
            PayStage(vm, state)
        }
        SaleStage.Done -> {
            BackHandler(onBack = onBack)
            // onNext bumps sessionKey, which swaps the view model key and begins a new sale.
            DoneStage(
                vm, state,
                onNext = { sessionKey++ },
                onHome = onBack,
            )
        }
    }
}

/**
 * Same key for reading and clearing the returned customer id.
 */
private const val CUSTOMER_RESULT_KEY = "customerId"
