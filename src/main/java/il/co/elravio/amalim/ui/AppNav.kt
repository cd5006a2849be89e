/*
 * Wires the app's Compose UI. The root composable provides the AppGraph through a composition
 * local, watches the session flow, and picks between a loader, the login screen and a navigation
 * host. The nav host registers each signed-in route by string pattern, pulls ids out of the back
 * stack entry's argument bundle and hands them, with the controller, to the screen. Required ids
 * sit in the path and fall back to an empty string, while optional ids ride in query parameters
 * declared through optionalArg, so the screen gets null when they are absent. The controller is
 * remembered only inside the signed-in branch, so signing out discards it and signing in starts
 * again at "home".
 */
package il.co.elravio.amalim.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.session.UserSession
import il.co.elravio.amalim.ui.catalog.CatalogScreen
import il.co.elravio.amalim.ui.catalog.ProductEditScreen
import il.co.elravio.amalim.ui.components.LoadingState
import il.co.elravio.amalim.ui.customers.CustomerEditScreen
import il.co.elravio.amalim.ui.customers.CustomersScreen
import il.co.elravio.amalim.ui.home.HomeScreen
import il.co.elravio.amalim.ui.login.LoginScreen
import il.co.elravio.amalim.ui.preorders.PreorderCollectScreen
import il.co.elravio.amalim.ui.preorders.PreorderEditScreen
import il.co.elravio.amalim.ui.preorders.PreorderScreen
import il.co.elravio.amalim.ui.preorders.PreordersScreen
import il.co.elravio.amalim.ui.reports.DebtsReportScreen
import il.co.elravio.amalim.ui.reports.ProfitReportScreen
import il.co.elravio.amalim.ui.reports.ReportsScreen
import il.co.elravio.amalim.ui.reports.SalesReportScreen
import il.co.elravio.amalim.ui.reports.StockReportScreen
import il.co.elravio.amalim.ui.sale.SaleScreen
import il.co.elravio.amalim.ui.sales.SaleDetailScreen
import il.co.elravio.amalim.ui.sales.SalesScreen
import il.co.elravio.amalim.ui.settings.AboutScreen
import il.co.elravio.amalim.ui.settings.BranchesScreen
import il.co.elravio.amalim.ui.settings.ChangePinScreen
import il.co.elravio.amalim.ui.settings.OutboxScreen
import il.co.elravio.amalim.ui.settings.SettingsScreen
import il.co.elravio.amalim.ui.settings.UserEditScreen
import il.co.elravio.amalim.ui.settings.UsersScreen
import il.co.elravio.amalim.ui.stock.AdjustScreen
import il.co.elravio.amalim.ui.stock.ProductScreen
import il.co.elravio.amalim.ui.stock.StockScreen
import il.co.elravio.amalim.ui.stock.TransferScreen
import il.co.elravio.amalim.ui.suppliers.PurchaseNewScreen
import il.co.elravio.amalim.ui.suppliers.SupplierPayScreen
import il.co.elravio.amalim.ui.suppliers.SupplierScreen
import il.co.elravio.amalim.ui.suppliers.SuppliersScreen

/** The graph, exposed to screens. Provided at the root; reading it outside fails. */
val LocalAppGraph: ProvidableCompositionLocal<AppGraph> = staticCompositionLocalOf<AppGraph> {
    // Throws IllegalStateException. Being static, a change of the provided graph recomposes the
    // whole provided subtree instead of tracking individual readers.
    error("AppGraph not provided")
}

/** Root surface: login while signed out, otherwise the signed-in navigation graph. */
@Composable
fun AmalimRoot(graph: AppGraph) {
    // The session is collected inside the provider, so the login screen and every routed screen
    // can read LocalAppGraph.
    CompositionLocalProvider(LocalAppGraph provides graph) {
        // Until the flow emits, the initial Undecided value keeps the first frames on the loader.
        // Undecided is compared by identity, so it must be one shared instance.
        val session by graph.session.session.collectAsState(initial = UserSession.Undecided)
        when {
            // Session not known yet: show a loader rather than the login screen.
            session === UserSession.Undecided -> LoadingState()
            // A null session means signed out, and leaving the else branch drops the remembered
            // controller and its back stack.
            session == null -> LoginScreen()
            else -> SignedInNavHost(rememberNavController())
        }
    }
}

/** An optional string nav argument that defaults to null. */
private fun optionalArg(name: String): NamedNavArgument =
    navArgument(name) {
        // Query values also arrive as strings, so the screens parse ids themselves.
        type = NavType.StringType
        // Navigation only accepts a null default on a nullable type, so this line must stay with
        // the next.
        nullable = true
        defaultValue = null
    }

/**
 * The controller comes from the caller, so its lifetime follows AmalimRoot's signed-in branch
 * rather than this function.
 */
@Composable
private fun SignedInNavHost(nav: NavHostController) {
    // The start destination must match one of the routes registered below, or the host has nothing
    // to show.
    NavHost(navController = nav, startDestination = "home") {
        composable("home") { HomeScreen(nav) }
        composable("sale") { SaleScreen(nav) }
        composable("sales") { SalesScreen(nav) }
        // Path arguments carry no declared type, so they arrive as strings; a bundle without the
        // key gives the screens an empty id.
        composable("sales/{saleId}") { SaleDetailScreen(nav, it.arguments?.getString("saleId") ?: "") }
        composable("stock") { StockScreen(nav) }
        composable("stock/product/{productId}") { ProductScreen(nav, it.arguments?.getString("productId") ?: "") }
        // A query-form route matches with or without the parameter. For example, "stock/adjust"
        // gives AdjustScreen null, and "stock/adjust?productId=42" gives it "42".
        composable("stock/adjust?productId={productId}", listOf(optionalArg("productId"))) {
            AdjustScreen(nav, it.arguments?.getString("productId"))
        }
        composable("stock/transfer") { TransferScreen(nav) }
        composable("catalog") { CatalogScreen(nav) }
        composable("catalog/edit?productId={productId}", listOf(optionalArg("productId"))) {
            ProductEditScreen(nav, it.arguments?.getString("productId"))
        }
        composable("preorders") { PreordersScreen(nav) }
        composable("preorders/edit?preorderId={preorderId}", listOf(optionalArg("preorderId"))) {
            PreorderEditScreen(nav, it.arguments?.getString("preorderId"))
        }
        // The id is the raw path segment, so an id containing "/" would not match this
        // single-segment pattern.
        composable("preorders/{preorderId}") { PreorderScreen(nav, it.arguments?.getString("preorderId") ?: "") }
        // The extra "collect" segment keeps this pattern distinct from the plain preorder route
        // above.
        composable("preorders/{preorderId}/collect") {
            PreorderCollectScreen(nav, it.arguments?.getString("preorderId") ?: "")
        }
        composable("customers") { CustomersScreen(nav) }
        composable("customers/edit?customerId={customerId}", listOf(optionalArg("customerId"))) {
            CustomerEditScreen(nav, it.arguments?.getString("customerId"))
        }
        composable("suppliers") { SuppliersScreen(nav) }
        composable("suppliers/{supplierId}") { SupplierScreen(nav, it.arguments?.getString("supplierId") ?: "") }
        // This route sits under "purchases" rather than "suppliers". Callers must build it with
        // this prefix, and the supplier id is optional here.
        composable("purchases/new?supplierId={supplierId}", listOf(optionalArg("supplierId"))) {
            PurchaseNewScreen(nav, it.arguments?.getString("supplierId"))
        }
        // A missing supplierId reaches the pay screen as "", the same fallback as the other
        // required path ids.
        composable("suppliers/{supplierId}/pay") { SupplierPayScreen(nav, it.arguments?.getString("supplierId") ?: "") }
        composable("reports") { ReportsScreen(nav) }
        composable("reports/sales") { SalesReportScreen(nav) }
        composable("reports/stock") { StockReportScreen(nav) }
        composable("reports/profit") { ProfitReportScreen(nav) }
        composable("reports/debts") { DebtsReportScreen(nav) }
        composable("settings") { SettingsScreen(nav) }
        composable("settings/branches") { BranchesScreen(nav) }
        composable("settings/users") { UsersScreen(nav) }
        // Omitting userId hands UserEditScreen null, and passing one hands it that id.
        composable("settings/users/edit?userId={userId}", listOf(optionalArg("userId"))) {
            UserEditScreen(nav, it.arguments?.getString("userId"))
        }
        composable("settings/pin") { ChangePinScreen(nav) }
        composable("settings/outbox") { OutboxScreen(nav) }
        composable("settings/about") { AboutScreen(nav) }
    }
}
