/*
 * Lets an object that unregisters from this Otto Bus and later registers again receive the events
 * it missed. Every posted event except DeadEvent is logged with its post time. unregister stamps
 * the object with the time it left, and register replays to that object's handlers each logged
 * event posted after the stamp. clean then trims the log to what the oldest still-absent object
 * could need.
 */
package com.squareup.otto;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import timber.log.Timber;

public class KifiBus extends Bus {

  /**
   * Keys are held weakly, so an absent object that is garbage collected drops out and stops
   * holding back clean.
   */
  private WeakHashMap<Object, Long>    sleepTimes;
  /**
   * Kept in post order; it grows on every post and shrinks only in clean, which runs on each
   * register.
   */
  private ArrayList<Transaction> transactions;

  public KifiBus(ThreadEnforcer enforcer) {
    super(enforcer);
    this.sleepTimes = new WeakHashMap<Object, Long>();
    this.transactions = new ArrayList<Transaction>();
  }

  private class Transaction {
    Object event;
    long time;

    public Transaction (Object event) {
      this.event = event;
      this.time = System.currentTimeMillis();
    }

  }

  @Override
  public void post(Object event) {
    synchronized (this) {
      if (!(event instanceof DeadEvent)) this.transactions.add(new Transaction(event));
    }
    super.post(event);
  }

  @Override
  public void unregister(Object object) {
    super.unregister(object);

    synchronized (this) {
      this.sleepTimes.put(object, System.currentTimeMillis());
    }
  }

  @Override
  public void register(Object object) {
    super.register(object);

    synchronized (this) {
      // An object with no stamp is registering for the first time, so nothing is replayed for it.
      if (!this.sleepTimes.containsKey(object)) {
        clean();
        return;
      }

      // get last put-to-sleep time, and remove it from the map
      long time = this.sleepTimes.remove(object);

      for (int i = 0 ; i < this.transactions.size(); i++) {
        Transaction t = this.transactions.get(i);
        // Strictly later only: an event posted in the same millisecond as the unregister is not
        // replayed.
        if (t.time > time) {
          Object event = t.event;
          Set<Class<?>> dispatchTypes = flattenHierarchy(event.getClass());

          for (Class<?> eventType : dispatchTypes) {
            Set<EventHandler> wrappers = getHandlersForEventType(eventType);
            if (wrappers != null && !wrappers.isEmpty()) {
              for (EventHandler wrapper : wrappers) {
                try {
                  // Reads the handler's "target" field through reflection and compares it by
                  // identity with the object being registered.
                  Field f = EventHandler.class.getDeclaredField("target");
                  f.setAccessible(true);
                  Object target = f.get(wrapper);
                  if (target == object) {
                    Timber.d("REPLAYING: " + t.event.getClass().getName());
                    enqueueEvent(event, wrapper);
                    dispatchQueuedEvents();
                    // Only leaves the handler loop for this dispatch type, so the same event can
                    // be delivered again through another type in its hierarchy that the object
                    // also handles.
                    break; // at this point we got the target!!
                  }
                } catch (NoSuchFieldException e) {
                  e.printStackTrace(); // shouldn't happen unless otto changes
                } catch (IllegalAccessException e) {
                  e.printStackTrace(); // shouldn't happen unless otto changes
                }
              }
            }
          }
        }
      }

      clean();
    }
  }

  private void clean() {
    // Earliest stamp among absent objects. With none left it stays Long.MAX_VALUE and the whole
    // log is dropped. For example, stamps 100 and 250 with events at 90, 150 and 300 remove only
    // the event at 90.
    long min = Long.MAX_VALUE;

    for(Map.Entry<Object, Long> entry: this.sleepTimes.entrySet()) {
      if (entry.getValue() < min) {
        min = entry.getValue();
      }
    }

    // Walks backwards so that removing by index doesn't shift entries not yet visited.
    for (int i = this.transactions.size() - 1 ; i >= 0; i--) {
      Transaction t = this.transactions.get(i);
      if (t.time <= min) this.transactions.remove(i);
    }

  }

}
