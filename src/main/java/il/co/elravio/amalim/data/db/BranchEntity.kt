/*
 * Room row for the branches table, keyed by string id.
 */
package il.co.elravio.amalim.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "branches")
data class BranchEntity(@PrimaryKey val id: String, val name: String, val isActive: Boolean)
