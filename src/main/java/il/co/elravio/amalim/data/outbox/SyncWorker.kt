package il.co.elravio.amalim.data.outbox

import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import il.co.elravio.amalim.AmalimApp

import java.util.concurrent.TimeUnit

/**
 * Background outbox drain. Runs only with network; if the drain doesn't complete, the work is retried.
 */
class SyncWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        val graph = (applicationContext as AmalimApp).graph
        // nothing to sync for a signed-out device
        if (graph.session.sessionOnce() == null) return Result.success()
        // A false result from drainNow means the outbox was not fully drained, so WorkManager
        // reschedules this run with its backoff instead of waiting for the next periodic slot.
        return if (graph.drain.drainNow()) Result.success() else Result.retry()
    }

    companion object {
        private const val PERIODIC = "amalim-outbox-periodic"
        private const val NOW = "amalim-outbox-now"

        /** Enqueues the periodic drain (every 15 minutes, network required), keeping an existing one. */
        fun schedule(context: Context) {
            // Fifteen minutes is the smallest interval WorkManager accepts for periodic work; a
            // shorter value is raised to it.
            val req = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            // KEEP leaves an already enqueued periodic drain and its timing in place, so calling
            // this on every start does not reset the schedule.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(PERIODIC, ExistingPeriodicWorkPolicy.KEEP, req)
        }

        /** Enqueues a one-off drain that runs as soon as the network is connected. */
        fun whenOnline(context: Context) {
            val oneShot = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            // With KEEP, repeated calls while a one-off drain is still pending collapse into that
            // single request.
            WorkManager.getInstance(context).enqueueUniqueWork(NOW, ExistingWorkPolicy.KEEP, oneShot)
        }
    }
}
