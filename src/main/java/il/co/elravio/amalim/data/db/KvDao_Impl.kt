/*
 * Implements the empty KvDao: it keeps only the database it was built with and declares no type
 * converters.
 */
package il.co.elravio.amalim.data.db

import androidx.room.RoomDatabase
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class KvDao_Impl(
  __db: RoomDatabase,
) : KvDao {
  private val __db: RoomDatabase = __db

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
