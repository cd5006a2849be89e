package il.co.elravio.amalim.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Local copy of a customer, for search at the counter. */
@Entity(tableName = "customers", indices = [Index("name"), Index("phone")])
data class CustomerEntity(
    @PrimaryKey val id: String,
    val name: String,
    val phone: String?,
    val notes: String?,
)
