/*
 * Schedules a one-shot broadcast to AlarmReceiver ten minutes before a schedule item starts, or
 * cancels it, and records each change as an "alarm" bookmark action on a background thread. toggle
 * is the entry point: create works out the trigger time and passes it to scheduleNotification,
 * while cancel rebuilds a matching PendingIntent. Both sides use the item id as the request code,
 * which is how cancel finds the alarm that create set.
 */
package net.lanranor.appgrade.ongoing

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import java.util.Calendar
import java.util.Date

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.contentmanager.BookmarkManager
import net.lanranor.model.ScheduleEntity
import net.lanranor.notification.AlarmReceiver
import net.lanranor.util.ResourceManager
import net.lanranor.util.runOnBackground

object Alarm {
    /**
     * This is 600000 ms, so a start at 14:00 gives a trigger at 13:50.
     */
    const val offset = (10 * 60 * 1000).toLong() // 10 Minutes

    fun toggle(entity: ScheduleEntity, isSet: Boolean) {
        if (isSet) {
            create(entity)
        } else {
            cancel(entity)
        }
    }

    private fun create(item: ScheduleEntity) {
        val startDate = Date(item.startDate)
        val now = Date()
        // A past or current start sets nothing and records no bookmark action. The check compares
        // the start itself, not the start minus offset.
        if (startDate.after(now)) { // Only set alarm for a future start
            val message = ResourceManager.getString(R.string.alarm_10_minutes)
            startDate.time = startDate.time - offset // Fire the alarm ten minutes before the start
            scheduleNotification(item, startDate, message)
            runOnBackground(Runnable {
                BookmarkManager.saveActionAsync(item, "alarm", 1)
            })
        }
    }

    private fun cancel(item: ScheduleEntity) {
        val context = AppgradeApplication.getContext()
        val intent = Intent(context, AlarmReceiver::class.java)
        // Extras play no part in PendingIntent matching, so this bare intent, with the same
        // receiver and request code, matches the one scheduleNotification built. The value 0 is
        // saved even if no alarm was set.
        val pIntent =
            PendingIntent.getBroadcast(context, item.id.toInt(), intent, 0)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pIntent)
        runOnBackground(Runnable {
            BookmarkManager.saveActionAsync(item, "alarm", 0)
        })
    }

    private fun scheduleNotification(item: ScheduleEntity, date: Date, message: String) {
        val context = AppgradeApplication.getContext()
        val calendar = Calendar.getInstance()
        calendar.time = date

        val intent = Intent(context, AlarmReceiver::class.java)
        // The entries go in a fixed order (name, message, id, entity, type, event slug), so any
        // reader of this extra has to index them in that order.
        val messageParts = ArrayList<String?>(6)
        messageParts.add(item.name)
        messageParts.add(message)
        messageParts.add(item.id.toString())
        messageParts.add(item.entity)
        messageParts.add(item.type)
        messageParts.add(AppgradeApplication.getCurrentEventSlug())
        intent.putExtra(AlarmReceiver.EXTRA_KEY_ALARM_MESSAGE, messageParts)
        val pendingIntent =
            PendingIntent.getBroadcast(context, item.id.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // From KitKat on, set() may deliver late; setExact keeps the exact time
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
        }
    }
}
