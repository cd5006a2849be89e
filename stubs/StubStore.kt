/*
 * Keeps the stub server's whole state in in-memory maps and lists and carries out each endpoint
 * against that state. Each endpoint returns the JSON body or throws StubFail with status 401, 404,
 * 409, 422 or 429. Ids come from one counter shared by every prefix. Every change to a stock
 * level's qty goes through move, which also appends a ledger movement, while preorders change only
 * the reserved count, through reserve. Sale, sale-void and preorder lines are expanded from sets
 * into their components first. Reports are recomputed from the stored records on each call.
 */
package il.co.elravio.amalim.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement

/**
 * The stub backend's data and the work of each endpoint (see StubBackend.kt). Not thread-safe by
 * itself: StubBackend calls it under one lock. Each call returns the response body; a refusal
 * throws [StubFail].
 */
internal class StubStore(private val json: Json) {
    /** A stock level of one product at one branch; reserved is held by open preorders. */
    private class Level(var qty: Int = 0, var reserved: Int = 0)

    private var seq = 1
    private val branches = linkedMapOf<String, BranchDto>()
    private val users = linkedMapOf<String, UserAdminDto>()
    private val pins = mutableMapOf<String, String>()
    /** token → userId */
    private val tokens = mutableMapOf<String, String>()
    /** userId → wrong PINs in a row; the [MAX_WRONG_PINS]th locks the account (429) for [LOCK_MINUTES]. */
    private val wrongPins = mutableMapOf<String, Int>()
    private val lockedUntil = mutableMapOf<String, Instant>()
    private val products = linkedMapOf<String, ProductDto>()
    /** setProductId → its components */
    private val components = linkedMapOf<String, List<SetComponentDto>>()
    /** (branchId, productId) → level */
    private val stock = linkedMapOf<Pair<String, String>, Level>()
    private val movements = mutableListOf<MovementDto>()
    private val transfers = mutableListOf<TransferDto>()
    private val customers = linkedMapOf<String, CustomerDto>()
    private val suppliers = linkedMapOf<String, SupplierDto>()
    private val purchases = linkedMapOf<String, PurchaseDto>()
    private val supplierPayments = mutableListOf<SupplierPaymentDto>()
    private val sales = linkedMapOf<String, SaleDto>()
    private val preorders = linkedMapOf<String, PreorderDto>()

    init {
        branches[SEED_BRANCH_ID] = BranchDto(SEED_BRANCH_ID, SEED_BRANCH_NAME)
        users[SEED_MANAGER_ID] = UserAdminDto(
            SEED_MANAGER_ID, SEED_MANAGER_USERNAME, SEED_MANAGER_DISPLAY_NAME, isManager = true, branchId = SEED_BRANCH_ID,
        )
        pins[SEED_MANAGER_ID] = SEED_MANAGER_PIN
    }

    // region helpers

    private fun newId(prefix: String) = "$prefix${++seq}"

    private inline fun <reified T> enc(value: T): JsonElement = json.encodeToJsonElement(value)

    private fun obj(vararg fields: Pair<String, JsonElement>) = JsonObject(mapOf(*fields))

    private fun <T> Map<String, T>.find(id: String?, what: String): T =
        id?.let { this[it] } ?: throw StubFail(404, "not_found", "No $what $id")

    /** Trimmed, or null when blank. */
    private fun String?.text() = this?.trim()?.takeIf { it.isNotEmpty() }

    private fun invalid(code: String, message: String): Nothing = throw StubFail(422, code, message)

    private fun conflict(code: String, message: String): Nothing = throw StubFail(409, code, message)

    private fun now(): String = OffsetDateTime.now(ZONE).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    /** The Israel-local civil date of an ISO offset timestamp. */
    private fun dayOf(ts: String): LocalDate = OffsetDateTime.parse(ts).atZoneSameInstant(ZONE).toLocalDate()

    private fun instantOf(ts: String) = OffsetDateTime.parse(ts).toInstant()

    /** [from] and [to] are `yyyy-MM-dd` (or timestamps, read by their date), both inclusive. */
    private fun inRange(ts: String, from: String?, to: String?): Boolean {
        val day = dayOf(ts)
        return (from == null || day >= LocalDate.parse(from.take(10))) && (to == null || day <= LocalDate.parse(to.take(10)))
    }

    private fun userDto(u: UserAdminDto) =
        UserDto(u.id, u.username, u.displayName, u.isManager, u.branchId, branches[u.branchId]?.name)

    private fun product(id: String): ProductDto = products[id] ?: invalid("unknown_product", "No product $id")

    private fun level(branchId: String, productId: String) = stock.getOrPut(branchId to productId) { Level() }

    private fun row(branchId: String, productId: String) =
        level(branchId, productId).let { StockRowDto(branchId, productId, it.qty, it.reserved) }

    /** Lines into raw stock quantities: a set counts as its components × line qty (sign −1 deducts). */
    private fun expand(lines: List<QtyLine>, sign: Int): Map<String, Int> {
        val out = linkedMapOf<String, Int>()
        for (line in lines) {
            val comps = components[line.productId]
            if (comps.isNullOrEmpty()) {
                out.merge(line.productId, sign * line.qty, Int::plus)
            } else {
                comps.forEach { out.merge(it.componentProductId, sign * line.qty * it.qty, Int::plus) }
            }
        }
        return out
    }

    /** Adds [deltas] to the branch's stock, logging one movement each; returns the rows touched. */
    private fun move(
        me: UserAdminDto,
        branchId: String,
        deltas: Map<String, Int>,
        type: String,
        refId: String?,
        reason: String? = null,
        note: String? = null,
    ): List<StockRowDto> = deltas.filterValues { it != 0 }.map { (productId, delta) ->
        val level = level(branchId, productId)
        level.qty += delta
        movements += MovementDto(newId("m"), branchId, productId, delta, level.qty, type, refId, reason, note, me.id, now())
        row(branchId, productId)
    }

    /** Adds [sign] × the lines' raw quantities to the branch's reserved stock. */
    private fun reserve(branchId: String, lines: List<PreorderLineDto>, sign: Int): List<StockRowDto> =
        expand(lines.map { QtyLine(it.productId, it.qty) }, sign).map { (productId, delta) ->
            level(branchId, productId).reserved += delta
            row(branchId, productId)
        }

    private fun warnings(rows: List<StockRowDto>) = rows.filter { it.qty < 0 }.map { StockWarning(it.productId, it.qty) }

    /** A body of `{key: value, stock: rows, warnings}`, warning of each row left below zero. */
    private fun withStock(key: String, value: JsonElement, rows: List<StockRowDto>, warnOf: List<StockRowDto> = rows) =
        obj(key to value, "stock" to enc(rows), "warnings" to enc(warnings(warnOf)))

    /** A product's cost: its avgCost, or for a set without one, the sum of its components' costs. */
    private fun costOf(p: ProductDto): Long? = p.avgCost ?: components[p.id]?.takeIf { it.isNotEmpty() }
        ?.sumOf { c -> (products[c.componentProductId]?.avgCost ?: 0L) * c.qty }

    // endregion

    // region auth

    fun login(b: LoginIn): JsonElement {
        val u = users.values.firstOrNull { it.username == b.username }
        if (u == null || !u.isActive) throw StubFail(401, "invalid_credentials", "Wrong username or PIN")
        if (lockedUntil[u.id]?.isAfter(Instant.now()) == true) throw StubFail(429, "locked", "Too many wrong PINs; try again later")
        if (pins[u.id] != b.pin) {
            val wrong = (wrongPins[u.id] ?: 0) + 1
            wrongPins[u.id] = wrong
            if (wrong >= MAX_WRONG_PINS) lockedUntil[u.id] = Instant.now().plusSeconds(LOCK_MINUTES * 60)
            throw StubFail(401, "invalid_credentials", "Wrong username or PIN")
        }
        wrongPins.remove(u.id)
        users[u.id] = u.copy(lastLoginAt = now())
        val token = UUID.randomUUID().toString()
        tokens[token] = u.id
        return obj("token" to enc(token), "user" to enc(userDto(u)))
    }

    /** The signed-in, active user that [token] belongs to, or 401. */
    fun authenticate(token: String?): UserAdminDto =
        token?.let { tokens[it] }?.let { users[it] }?.takeIf { it.isActive }
            ?: throw StubFail(401, "unauthorized", "Sign in first")

    fun me(me: UserAdminDto) = obj("user" to enc(userDto(me)), "serverTime" to enc(now()))

    /** Checks the current PIN (401 when wrong), sets the new one and swaps the caller's token for a new one. */
    fun changePin(me: UserAdminDto, token: String, b: ChangePinIn): JsonElement {
        if (pins[me.id] != b.currentPin) throw StubFail(401, "wrong_pin", "Current PIN is wrong")
        pins[me.id] = b.newPin
        tokens.remove(token)
        val fresh = UUID.randomUUID().toString()
        tokens[fresh] = me.id
        return obj("token" to enc(fresh))
    }

    // endregion

    // region bootstrap, products, stock

    /** A manager asking for `all` gets every branch's stock; anyone else gets their own branch's. */
    fun bootstrap(me: UserAdminDto, branchId: String?): JsonElement {
        val rows = stock.keys.filter { (b, _) -> (me.isManager && branchId == "all") || b == me.branchId }
            .map { (b, p) -> row(b, p) }
        return obj(
            "serverTime" to enc(now()),
            "user" to enc(userDto(me)),
            "branches" to enc(branches.values.toList()),
            "products" to enc(products.values.toList()),
            "setComponents" to enc(components.values.flatten()),
            "stock" to enc(rows),
            "suppliers" to enc(suppliers.values.toList()),
        )
    }

    fun products(includeInactive: Boolean) = obj(
        "products" to enc(products.values.filter { includeInactive || it.isActive }),
        "setComponents" to enc(components.values.flatten()),
    )

    private fun productOut(id: String) =
        obj("product" to enc(products.getValue(id)), "components" to enc(components[id].orEmpty()))

    /** A set's components must be existing plain products other than the set, each with qty > 0. */
    private fun checkComponents(setId: String, list: List<ComponentIn>): List<SetComponentDto> = list.map { c ->
        val p = products[c.productId]
        if (p == null || p.kind == SET || c.productId == setId || c.qty <= 0) {
            invalid("invalid_component", "Bad set component ${c.productId}")
        }
        SetComponentDto(setId, c.productId, c.qty)
    }

    /** A product that is part of an active set can't be deactivated. */
    private fun checkNotInSet(id: String) {
        val inSet = components.any { (setId, comps) ->
            products[setId]?.isActive == true && comps.any { it.componentProductId == id }
        }
        if (inSet) invalid("product_in_set", "Product $id is part of a set")
    }

    fun createProduct(b: ProductIn): JsonElement {
        val kind = b.kind ?: invalid("invalid_product", "kind is required")
        val name = b.name.text() ?: invalid("invalid_product", "name is required")
        val price = b.recommendedPrice ?: invalid("invalid_product", "recommendedPrice is required")
        val id = newId("p")
        val comps = if (kind == SET) checkComponents(id, b.components.orEmpty()) else null
        if (comps == null && !b.components.isNullOrEmpty()) invalid("invalid_component", "Only a set has components")
        products[id] = ProductDto(id, kind, name, b.grade, price, b.avgCost, b.isActive ?: true, b.sortOrder ?: 0)
        comps?.let { components[id] = it }
        return productOut(id)
    }

    /** Changes the fields sent; components, when sent, replace the set's list. */
    fun patchProduct(id: String, b: ProductIn): JsonElement {
        val p = products.find(id, "product")
        if (b.isActive == false && p.isActive) checkNotInSet(id)
        val comps = b.components?.let {
            if (p.kind != SET && it.isNotEmpty()) invalid("invalid_component", "Only a set has components")
            if (p.kind == SET) checkComponents(id, it) else null
        }
        products[id] = p.copy(
            name = b.name.text() ?: p.name,
            grade = b.grade ?: p.grade,
            recommendedPrice = b.recommendedPrice ?: p.recommendedPrice,
            avgCost = b.avgCost ?: p.avgCost,
            sortOrder = b.sortOrder ?: p.sortOrder,
            isActive = b.isActive ?: p.isActive,
        )
        comps?.let { components[id] = it }
        return productOut(id)
    }

    /** Deactivates; the product stays for history. */
    fun deleteProduct(id: String): JsonElement {
        val p = products.find(id, "product")
        checkNotInSet(id)
        products[id] = p.copy(isActive = false)
        return obj()
    }

    fun stock(branchId: String) = obj(
        "branchId" to enc(branchId),
        "rows" to enc(stock.keys.filter { it.first == branchId }.map { row(it.first, it.second) }),
    )

    /** The ledger of one product at one branch, newest first. */
    fun movements(branchId: String?, productId: String?, from: String?, to: String?) = obj(
        "movements" to enc(
            movements.asReversed().filter {
                (branchId == null || it.branchId == branchId) && (productId == null || it.productId == productId) &&
                    inRange(it.createdAt, from, to)
            },
        ),
    )

    /** Each line sets a new count (newQty) or adds qtyDelta; logged as `adjustment` with the reason. */
    fun adjust(me: UserAdminDto, b: AdjustIn): JsonElement {
        val branchId = branches.find(b.branchId ?: me.branchId, "branch").id
        b.lines.forEach { product(it.productId) }
        val rows = b.lines.flatMap { line ->
            val current = level(branchId, line.productId).qty
            val delta = line.newQty?.minus(current) ?: line.qtyDelta ?: invalid("invalid_line", "newQty or qtyDelta is required")
            move(me, branchId, mapOf(line.productId to delta), "adjustment", null, b.reason, b.note)
                .ifEmpty { listOf(row(branchId, line.productId)) }
        }
        return obj("stock" to enc(rows))
    }

    /** Moves stock between branches; a source row left below zero is a warning, not a refusal. */
    fun transfer(me: UserAdminDto, b: TransferIn): JsonElement {
        val from = branches.find(b.fromBranchId ?: me.branchId, "branch").id
        val to = branches.find(b.toBranchId, "branch").id
        b.lines.forEach { product(it.productId) }
        val t = TransferDto(newId("t"), from, to, me.id, b.note, now(), b.lines)
        transfers += t
        val out = move(me, from, b.lines.associate { it.productId to -it.qty }, "transfer_out", t.id, note = b.note)
        val into = move(me, to, b.lines.associate { it.productId to it.qty }, "transfer_in", t.id, note = b.note)
        return withStock("transfer", enc(t), out + into, warnOf = out)
    }

    fun transfers(branchId: String?, from: String?, to: String?) = obj(
        "transfers" to enc(
            transfers.asReversed().filter {
                (branchId == null || it.fromBranchId == branchId || it.toBranchId == branchId) && inRange(it.createdAt, from, to)
            },
        ),
    )

    // endregion

    // region customers, suppliers, purchases, supplier payments

    /** Matches the name or phone, most recent first. */
    fun customers(q: String?, limit: Int) = obj(
        "customers" to enc(
            customers.values.reversed().filter {
                q == null || it.name.contains(q.trim(), ignoreCase = true) || it.phone?.contains(q.trim()) == true
            }.take(limit),
        ),
    )

    private fun newCustomer(name: String?, phone: String?, notes: String?): CustomerDto {
        val n = name.text() ?: invalid("name_required", "A customer needs a name")
        return CustomerDto(newId("c"), n, phone, notes).also { customers[it.id] = it }
    }

    fun createCustomer(b: UpsertIn) = obj("customer" to enc(newCustomer(b.name, b.phone, b.notes)))

    fun patchCustomer(id: String, b: UpsertIn): JsonElement {
        val c = customers.find(id, "customer")
        customers[id] = c.copy(
            name = b.name.text() ?: c.name,
            phone = b.phone ?: c.phone,
            notes = b.notes ?: c.notes,
        )
        return obj("customer" to enc(customers.getValue(id)))
    }

    fun suppliers(includeInactive: Boolean) =
        obj("suppliers" to enc(suppliers.values.filter { includeInactive || it.isActive }))

    fun createSupplier(b: UpsertIn): JsonElement {
        val name = b.name.text() ?: invalid("name_required", "A supplier needs a name")
        val s = SupplierDto(newId("sup"), name, b.phone, b.notes, b.isActive ?: true)
        suppliers[s.id] = s
        return obj("supplier" to enc(s))
    }

    fun patchSupplier(id: String, b: UpsertIn): JsonElement {
        val s = suppliers.find(id, "supplier")
        suppliers[id] = s.copy(
            name = b.name.text() ?: s.name,
            phone = b.phone ?: s.phone,
            notes = b.notes ?: s.notes,
            isActive = b.isActive ?: s.isActive,
        )
        return obj("supplier" to enc(suppliers.getValue(id)))
    }

    /**
     * Receives goods: adds each line to the branch's stock (`purchase`) and folds its unit cost into
     * the product's avgCost, weighted by the stock on hand across branches.
     */
    fun createPurchase(me: UserAdminDto, b: PurchaseIn): JsonElement {
        val supplier = suppliers.find(b.supplierId, "supplier")
        val branchId = branches.find(b.branchId ?: me.branchId, "branch").id
        b.lines.forEach {
            val p = product(it.productId)
            if (p.kind == SET) invalid("set_not_purchasable", "A set can't be purchased: ${p.name}")
            if (!p.isActive) invalid("inactive_product", "Product ${p.name} is inactive")
        }
        val id = newId("pu")
        val lines = b.lines.map { PurchaseLineDto(newId("pl"), it.productId, it.qty, it.unitCost, it.qty * it.unitCost) }
        val rows = b.lines.flatMap { line ->
            val p = products.getValue(line.productId)
            val onHand = stock.filterKeys { it.second == p.id }.values.sumOf { it.qty.coerceAtLeast(0) }
            val avg = if (p.avgCost == null || onHand + line.qty <= 0) line.unitCost
            else (p.avgCost * onHand + line.unitCost * line.qty) / (onHand + line.qty)
            products[p.id] = p.copy(avgCost = avg)
            move(me, branchId, mapOf(line.productId to line.qty), "purchase", id, note = b.note)
        }
        val purchase = PurchaseDto(
            id, supplier.id, branchId, me.id, "received", b.purchasedAt ?: now(), lines.sumOf { it.lineTotal ?: 0L }, b.note,
            lines = lines,
        )
        purchases[id] = purchase
        return withStock("purchase", enc(purchase), rows)
    }

    fun purchases(branchId: String?, supplierId: String?, from: String?, to: String?) = obj(
        "purchases" to enc(
            purchases.values.filter {
                (branchId == null || branchId == "all" || it.branchId == branchId) && (supplierId == null || it.supplierId == supplierId) &&
                    inRange(it.purchasedAt, from, to)
            }.sortedByDescending { instantOf(it.purchasedAt) },
        ),
    )

    fun purchase(id: String) = obj("purchase" to enc(purchases.find(id, "purchase")))

    /** Takes the purchase's goods back out of stock (`purchase_void`). */
    fun voidPurchase(me: UserAdminDto, id: String, b: VoidIn): JsonElement {
        val p = purchases.find(id, "purchase")
        if (p.status == VOIDED) conflict("already_voided", "Purchase $id is already voided")
        val rows = p.lines.flatMap { move(me, p.branchId, mapOf(it.productId to -it.qty), "purchase_void", id, b.reason) }
        purchases[id] = p.copy(status = VOIDED, voidedAt = now(), voidReason = b.reason)
        return withStock("purchase", enc(purchases.getValue(id)), rows)
    }

    fun createSupplierPayment(me: UserAdminDto, b: SupplierPaymentIn): JsonElement {
        val supplier = suppliers.find(b.supplierId, "supplier")
        val payment = SupplierPaymentDto(newId("sp"), supplier.id, b.amount, b.method, b.paidAt ?: now(), b.note, me.id)
        supplierPayments += payment
        return obj("payment" to enc(payment))
    }

    fun supplierPayments(supplierId: String?, from: String?, to: String?) = obj(
        "payments" to enc(
            supplierPayments.filter { (supplierId == null || it.supplierId == supplierId) && inRange(it.paidAt, from, to) }
                .sortedByDescending { instantOf(it.paidAt) },
        ),
    )

    // endregion

    // region sales

    /**
     * Stores a sale and deducts its stock (a set deducts its components); never refuses for low
     * stock, since offline sales can't be undone. Prices: listPrice is the product's
     * recommendedPrice, unitCost its cost now.
     */
    private fun recordSale(
        me: UserAdminDto,
        clientSaleId: String,
        branchId: String,
        customerId: String?,
        preorderId: String?,
        soldAt: String,
        note: String?,
        lines: List<SaleLineIn>,
        payments: List<PaymentDto>,
    ): Pair<SaleDto, List<StockRowDto>> {
        val saleLines = lines.map {
            val p = product(it.productId)
            SaleLineDto(newId("sl"), p.id, it.qty, p.recommendedPrice, it.unitPrice, it.qty * it.unitPrice, costOf(p))
        }
        val total = saleLines.sumOf { it.lineTotal }
        val listTotal = saleLines.sumOf { it.qty * it.listPrice }
        val sale = SaleDto(
            newId("s"), clientSaleId, branchId, me.id, customerId, preorderId, COMPLETED, listTotal, listTotal - total, total,
            note, soldAt, lines = saleLines, payments = payments,
        )
        sales[sale.id] = sale
        val rows = move(me, branchId, expand(lines.map { QtyLine(it.productId, it.qty) }, -1), "sale", sale.id)
        return sale to rows
    }

    private fun saleByClientId(clientSaleId: String) = sales.values.firstOrNull { it.clientSaleId == clientSaleId }

    /** Idempotent on clientSaleId: a replay answers 200 with the sale already stored. */
    fun createSale(me: UserAdminDto, b: SaleIn): JsonElement {
        saleByClientId(b.clientSaleId)?.let { return obj("sale" to enc(it)) }
        val branchId = branches.find(b.branchId ?: me.branchId, "branch").id
        b.lines.forEach { product(it.productId) }
        val soldAt = b.soldAt?.takeIf { runCatching { OffsetDateTime.parse(it) }.isSuccess } ?: now()
        val payments = b.payments.map { PaymentDto(newId("pay"), it.method, it.amount, "payment", it.note, soldAt) }
        val (sale, rows) = recordSale(me, b.clientSaleId, branchId, b.customerId, null, soldAt, b.note, b.lines, payments)
        return withStock("sale", enc(sale), rows)
    }

    /** A branch's sales on one Israel-local date (voided ones included), newest first. */
    fun sales(branchId: String?, date: String?, from: String?, to: String?, userId: String?, status: String?) = obj(
        "sales" to enc(
            sales.values.filter {
                (branchId == null || it.branchId == branchId) && (date == null || dayOf(it.soldAt) == LocalDate.parse(date)) &&
                    inRange(it.soldAt, from, to) && (userId == null || it.userId == userId) && (status == null || it.status == status)
            }.sortedByDescending { instantOf(it.soldAt) },
        ),
    )

    fun sale(id: String) = obj("sale" to enc(sales.find(id, "sale")))

    /** Puts the sale's stock back (`sale_void`). */
    fun voidSale(me: UserAdminDto, id: String, b: VoidIn): JsonElement {
        val s = sales.find(id, "sale")
        if (s.status == VOIDED) conflict("already_voided", "Sale $id is already voided")
        val rows = move(me, s.branchId, expand(s.lines.map { QtyLine(it.productId, it.qty) }, 1), "sale_void", id, b.reason)
        sales[id] = s.copy(status = VOIDED, voidedAt = now(), voidReason = b.reason)
        return withStock("sale", enc(sales.getValue(id)), rows)
    }

    // endregion

    // region preorders

    /** Fills the customer, depositTotal (deposits − refunds) and balance (total − all payments). */
    private fun preorderOut(p: PreorderDto) = p.copy(
        customer = customers[p.customerId],
        depositTotal = p.payments.filter { it.kind != "payment" }.sumOf { it.amount },
        balance = p.total - p.payments.sumOf { it.amount },
    )

    private fun preorderBody(p: PreorderDto, reserved: List<StockRowDto> = emptyList()) =
        obj("preorder" to enc(preorderOut(p)), "reserved" to enc(reserved))

    private fun depositTotal(p: PreorderDto) = preorderOut(p).depositTotal

    private fun preorderLines(lines: List<SaleLineIn>): List<PreorderLineDto> = lines.map {
        val p = product(it.productId)
        if (!p.isActive) invalid("inactive_product", "Product ${p.name} is inactive")
        PreorderLineDto(newId("pl"), p.id, it.qty, it.unitPrice)
    }

    private fun requireStatus(p: PreorderDto, vararg allowed: String) {
        if (p.status !in allowed) conflict("not_open", "Preorder ${p.id} is ${p.status}")
    }

    /** An open preorder: reserves its stock and takes an optional deposit. */
    fun createPreorder(me: UserAdminDto, b: PreorderIn): JsonElement {
        val branchId = branches.find(b.branchId ?: me.branchId, "branch").id
        val lines = preorderLines(b.lines)
        val total = lines.sumOf { it.qty * it.unitPrice }
        if (b.deposit != null && b.deposit.amount > total) invalid("deposit_exceeds_total", "The deposit is more than the total")
        val customerId = when {
            b.customerId != null -> customers.find(b.customerId, "customer").id
            b.customer != null -> newCustomer(b.customer.name, b.customer.phone, null).id
            else -> invalid("customer_required", "A preorder needs a customer")
        }
        val id = newId("po")
        val deposit = b.deposit?.let { PaymentDto(newId("pay"), it.method, it.amount, "deposit", it.note, now(), id) }
        val p = PreorderDto(
            id, branchId, customerId, me.id, OPEN, total, b.pickupDate, b.note, createdAt = now(), lines = lines,
            payments = listOfNotNull(deposit),
        )
        preorders[id] = p
        return preorderBody(p, reserve(branchId, lines, 1))
    }

    /** Filters by status and by the customer's name or phone; newest first. */
    fun preorders(branchId: String?, status: String?, q: String?) = obj(
        "preorders" to enc(
            preorders.values.reversed().map { preorderOut(it) }.filter {
                (branchId == null || it.branchId == branchId) && (status == null || it.status == status) &&
                    (q == null || it.customer?.name?.contains(q.trim(), ignoreCase = true) == true ||
                        it.customer?.phone?.contains(q.trim()) == true)
            },
        ),
    )

    fun preorder(id: String) = preorderBody(preorders.find(id, "preorder"))

    /** Only while open; new lines replace the old ones and their reservation. */
    fun patchPreorder(id: String, b: PreorderPatchIn): JsonElement {
        val p = preorders.find(id, "preorder")
        requireStatus(p, OPEN)
        val lines = b.lines?.let { preorderLines(it) } ?: p.lines
        val total = lines.sumOf { it.qty * it.unitPrice }
        if (total < depositTotal(p)) invalid("deposit_exceeds_total", "The deposits are more than the new total")
        val customerId = b.customerId?.let { customers.find(it, "customer").id } ?: p.customerId
        reserve(p.branchId, p.lines, -1)
        val reserved = reserve(p.branchId, lines, 1)
        val updated = p.copy(
            lines = lines, total = total, customerId = customerId,
            pickupDate = b.pickupDate ?: p.pickupDate, note = b.note ?: p.note,
        )
        preorders[id] = updated
        return preorderBody(updated, reserved)
    }

    fun addDeposit(id: String, b: PaymentIn): JsonElement {
        val p = preorders.find(id, "preorder")
        requireStatus(p, OPEN, READY)
        if (depositTotal(p) + b.amount > p.total) invalid("deposit_exceeds_total", "The deposits would be more than the total")
        val updated = p.copy(payments = p.payments + PaymentDto(newId("pay"), b.method, b.amount, "deposit", b.note, now(), id))
        preorders[id] = updated
        return preorderBody(updated)
    }

    fun markReady(id: String): JsonElement {
        val p = preorders.find(id, "preorder")
        requireStatus(p, OPEN)
        preorders[id] = p.copy(status = READY)
        return preorderBody(preorders.getValue(id))
    }

    /** Releases the reservation; with refundDeposit, pays the deposits back as negative `refund` payments. */
    fun cancelPreorder(id: String, b: CancelIn): JsonElement {
        val p = preorders.find(id, "preorder")
        requireStatus(p, OPEN, READY)
        reserve(p.branchId, p.lines, -1)
        val refunds = if (!b.refundDeposit) emptyList() else {
            p.payments.filter { it.kind != "payment" }.groupBy { it.method }
                .mapValues { (_, list) -> list.sumOf { it.amount } }.filterValues { it > 0 }
                .map { (method, amount) -> PaymentDto(newId("pay"), method, -amount, "refund", b.reason, now(), id) }
        }
        preorders[id] = p.copy(status = CANCELLED, cancelledAt = now(), cancelReason = b.reason, payments = p.payments + refunds)
        return preorderBody(preorders.getValue(id))
    }

    /**
     * Turns an open or ready preorder into a sale: the payments must cover the lines' total less the
     * deposits. Idempotent on clientSaleId. The sale carries the deposits and the new payments.
     */
    fun collectPreorder(me: UserAdminDto, id: String, b: CollectIn): JsonElement {
        saleByClientId(b.clientSaleId)?.let { s ->
            return obj("sale" to enc(s), "preorder" to enc(preorderOut(preorders.find(s.preorderId ?: id, "preorder"))))
        }
        val p = preorders.find(id, "preorder")
        requireStatus(p, OPEN, READY)
        val lines = b.lines ?: p.lines.map { SaleLineIn(it.productId, it.qty, it.unitPrice) }
        lines.forEach { product(it.productId) }
        val due = (lines.sumOf { it.qty * it.unitPrice } - depositTotal(p)).coerceAtLeast(0)
        if (b.payments.sumOf { it.amount } != due) invalid("payments_mismatch", "Payments must add up to $due")
        val at = now()
        val paid = b.payments.map { PaymentDto(newId("pay"), it.method, it.amount, "payment", it.note, at, id) }
        reserve(p.branchId, p.lines, -1)
        val (sale, rows) = recordSale(
            me, b.clientSaleId, p.branchId, p.customerId, id, at, b.note ?: p.note, lines,
            p.payments.filter { it.kind == "deposit" } + paid,
        )
        val collected = p.copy(
            status = COLLECTED, saleId = sale.id, collectedAt = at, total = sale.total, payments = p.payments + paid,
            lines = sale.lines.map { PreorderLineDto(it.id, it.productId, it.qty, it.unitPrice) },
        )
        preorders[id] = collected
        return JsonObject(withStock("sale", enc(sale), rows) + ("preorder" to enc(preorderOut(collected))))
    }

    // endregion

    // region reports

    private fun activeSales(branchId: String?, from: String?, to: String?) =
        sales.values.filter { it.status != VOIDED && (branchId == null || it.branchId == branchId) && inRange(it.soldAt, from, to) }

    private fun displayName(userId: String) = users[userId]?.displayName ?: userId

    /** One Israel-local day (today when no date) of one branch, or of all branches. */
    fun dailyReport(branchId: String?, date: String?): JsonElement {
        val day = date ?: LocalDate.now(ZONE).toString()
        val ofDay = sales.values.filter { (branchId == null || it.branchId == branchId) && dayOf(it.soldAt) == LocalDate.parse(day) }
        val active = ofDay.filter { it.status != VOIDED }
        val report = DailyReport(
            date = day,
            branchId = branchId,
            salesCount = active.size,
            revenue = active.sumOf { it.total },
            discountTotal = active.sumOf { it.discountTotal },
            voidedCount = ofDay.size - active.size,
            byMethod = active.flatMap { it.payments }.groupBy { it.method }
                .map { (m, ps) -> MethodAmount(m, ps.sumOf { it.amount }) },
            byUser = active.groupBy { it.userId }.map { (u, ss) -> UserSales(u, displayName(u), ss.size, ss.sumOf { it.total }) },
        )
        return enc(report)
    }

    /** Non-voided sales grouped by `day`, `branch`, `user` or payment `method`. */
    fun salesReport(from: String?, to: String?, groupBy: String, branchId: String?): JsonElement {
        val list = activeSales(branchId, from, to)
        val rows = if (groupBy == "method") {
            list.flatMap { s -> s.payments.map { s to it } }.groupBy { it.second.method }.map { (m, pairs) ->
                SalesReportRow(m, m, pairs.map { it.first.id }.distinct().size, pairs.sumOf { it.second.amount }, 0, 0)
            }
        } else {
            val keyOf: (SaleDto) -> Pair<String, String> = when (groupBy) {
                "day" -> { s -> dayOf(s.soldAt).toString().let { it to it } }
                "branch" -> { s -> s.branchId to (branches[s.branchId]?.name ?: s.branchId) }
                "user" -> { s -> s.userId to displayName(s.userId) }
                else -> invalid("invalid_group_by", "groupBy must be day, branch, user or method")
            }
            list.groupBy(keyOf).map { (k, ss) ->
                val units = ss.sumOf { s -> s.lines.sumOf { it.qty } }
                SalesReportRow(k.first, k.second, ss.size, ss.sumOf { it.total }, ss.sumOf { it.discountTotal }, units)
            }
        }
        return obj("rows" to enc(rows.sortedBy { it.key }))
    }

    /** Sale lines grouped by product `kind` or `product`; cogs is qty × the unit cost at sale time. */
    fun profitReport(from: String?, to: String?, groupBy: String, branchId: String?): JsonElement {
        val lines = activeSales(branchId, from, to).flatMap { it.lines }
        val keyOf: (SaleLineDto) -> Pair<String, String> = when (groupBy) {
            "kind" -> { l -> (products[l.productId]?.kind ?: "other").let { it to it } }
            "product" -> { l -> l.productId to (products[l.productId]?.name ?: l.productId) }
            else -> invalid("invalid_group_by", "groupBy must be kind or product")
        }
        val rows = lines.groupBy(keyOf).map { (k, ls) ->
            val revenue = ls.sumOf { it.lineTotal }
            val cogs = ls.sumOf { it.qty * (it.unitCost ?: 0L) }
            val gross = revenue - cogs
            ProfitRow(k.first, k.second, ls.sumOf { it.qty }, revenue, cogs, gross, if (revenue > 0) gross * 100.0 / revenue else 0.0)
        }
        return obj("rows" to enc(rows.sortedByDescending { it.revenue }))
    }

    /** Every stock row, valued at the product's avgCost. */
    fun stockReport(): JsonElement {
        val rows = stock.map { (k, level) ->
            val cost = products[k.second]?.avgCost ?: 0L
            StockReportRow(k.first, k.second, level.qty, level.reserved, cost, level.qty * cost)
        }
        return obj("rows" to enc(rows))
    }

    /** Per supplier: non-voided purchases, payments, and debt = purchased − paid. */
    fun debtsReport(): JsonElement {
        val rows = suppliers.values.map { s ->
            val purchased = purchases.values.filter { it.supplierId == s.id && it.status != VOIDED }.sumOf { it.total ?: 0L }
            val paid = supplierPayments.filter { it.supplierId == s.id }.sumOf { it.amount }
            DebtRow(s.id, s.name, purchased, paid, purchased - paid)
        }
        return obj("rows" to enc(rows))
    }

    // endregion

    // region admin

    fun branches() = obj("branches" to enc(branches.values.toList()))

    fun createBranch(b: UpsertIn): JsonElement {
        val name = b.name.text() ?: invalid("name_required", "A branch needs a name")
        val branch = BranchDto(newId("b"), name, b.isActive ?: true)
        branches[branch.id] = branch
        return obj("branch" to enc(branch))
    }

    fun patchBranch(id: String, b: UpsertIn): JsonElement {
        val branch = branches.find(id, "branch")
        branches[id] = branch.copy(name = b.name.text() ?: branch.name, isActive = b.isActive ?: branch.isActive)
        return obj("branch" to enc(branches.getValue(id)))
    }

    fun users(branchId: String?) = obj("users" to enc(users.values.filter { branchId == null || it.branchId == branchId }))

    fun createUser(b: UserCreateIn): JsonElement {
        val username = b.username.trim().lowercase()
        if (users.values.any { it.username == username }) conflict("username_taken", "Username $username is taken")
        branches.find(b.branchId, "branch")
        val u = UserAdminDto(newId("u"), username, b.displayName.trim(), b.isManager, b.branchId)
        users[u.id] = u
        pins[u.id] = b.pin
        return obj("user" to enc(u))
    }

    /** A manager can't take away their own manager role or deactivate themselves (`self_lockout`). */
    fun patchUser(me: UserAdminDto, id: String, b: UserPatchIn): JsonElement {
        val u = users.find(id, "user")
        if (id == me.id && (b.isManager == false || b.isActive == false)) invalid("self_lockout", "You can't lock yourself out")
        b.branchId?.let { branches.find(it, "branch") }
        users[id] = u.copy(
            displayName = b.displayName.text() ?: u.displayName,
            branchId = b.branchId ?: u.branchId,
            isManager = b.isManager ?: u.isManager,
            isActive = b.isActive ?: u.isActive,
        )
        return obj("user" to enc(users.getValue(id)))
    }

    fun resetPin(id: String, b: ResetPinIn): JsonElement {
        pins[users.find(id, "user").id] = b.newPin
        wrongPins.remove(id)
        lockedUntil.remove(id)
        return obj()
    }

    // endregion

    private companion object {
        val ZONE: ZoneId = ZoneId.of("Asia/Jerusalem")
        const val MAX_WRONG_PINS = 5
        const val LOCK_MINUTES = 15L
        const val SET = "set"
        const val OPEN = "open"
        const val READY = "ready"
        const val COLLECTED = "collected"
        const val CANCELLED = "cancelled"
        const val COMPLETED = "completed"
        const val VOIDED = "voided"
    }
}
