/*
 * Keeps per-class timelines of insert and remove records keyed by System.nanoTime, and lets
 * observers of a class either receive them as pushed batches or pull what was recorded since their
 * last sync. A TransactionBuilder stamps each record, appends it to the largest timeline
 * registered for a supertype of the object's class, and on commit hands its whole batch to the
 * observers registered under the exact class of the last object added. Observers pull through
 * getPendingTransactions, which resets their sync time and then prunes records that every related
 * observer has already passed. Timelines exist only for classes passed to register, and all state
 * lives in two HashMaps shared by the inner classes.
 */
package lib.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TransactionStore {
    /**
     * Maps a registered class to its timeline; the keys are nanoTime stamps, so the TreeMap
     * iterates records oldest first.
     */
    private Map<Class<?>, TreeMap<Long, Transaction>> typeToTransactionMap = new HashMap<>();
    /**
     * Maps a class to the observers created for exactly that class, in creation order.
     */
    private Map<Class<?>, List<Observer>> transactionListenerMap = new HashMap<>();

    public static class Transaction<T> {
        public enum Type {
            REMOVED, INSERTED, CHANGED
        }

        public Type type;
        public T data;
        public Long timestamp;

        public Transaction(Type type, Long timestamp, T data) {
            this.type = type;
            this.data = data;
            this.timestamp = timestamp;
        }
    }

    public interface TransactionListener {
        void onTransactionComplete(List<Transaction> transactions);
    }

    public class Observer {
        /**
         * Starts at construction time, so records made before the observer existed are never
         * pending for it.
         */
        long lastSyncTime;
        Class<?> clazz;
        TransactionListener transactionListener;

        public Observer(Class<?> clazz) {
            lastSyncTime = System.nanoTime();
            this.clazz = clazz;
            // The constructor registers the observer itself; there is no separate subscribe step.
            if (transactionListenerMap.containsKey(clazz)) {
                transactionListenerMap.get(clazz).add(this);
            } else {
                transactionListenerMap.put(clazz, new ArrayList<Observer>() {{
                    add(Observer.this);
                }});
            }
        }

        public void invalidate() {
            // Removes the whole list for the class, so every observer of that class stops getting
            // commits, not only this one.
            transactionListenerMap.remove(clazz);
        }

        /**
         * Without a listener the batch is dropped and the sync time stays, so those records are
         * still returned by a later pull.
         */
        void onTransactionComplete(List<Transaction> transactions) {
            if (transactionListener != null) {
                transactionListener.onTransactionComplete(transactions);
                lastSyncTime = System.nanoTime();
            }
        }

        public List<Transaction> getPendingTransactions() {
            TreeMap<Long, Transaction> transactionMap = getEligibleTransactionMap(clazz);
            List<Transaction> transactions = new ArrayList<>();

            if (transactionMap != null) {
                for (Map.Entry<Long, Transaction> entry : transactionMap.entrySet()) {
                    // Only records strictly later than the last sync count; one stamped before the
                    // observer was created or last synced is skipped.
                    if (entry.getKey() > lastSyncTime)
                        transactions.add(entry.getValue());
                }
            }
            // Reset before pruning, so this observer's own records count as consumed when the
            // oldest sync time is computed.
            lastSyncTime = System.nanoTime();
            removeStaleTransactions(this);

            return transactions;
        }

        public void setTransactionListener(TransactionListener listener) {
            this.transactionListener = listener;
            // Delivers whatever is pending right away, which may be an empty list.
            sync();
        }

        public void removeTransactionListener() {
            this.transactionListener = null;
        }

        public void sync() {
            onTransactionComplete(getPendingTransactions());
        }
    }

    public <T> TransactionBuilder<T> beginTransaction() {
        return new TransactionBuilder<T>();
    }

    public class TransactionBuilder<T> {
        Class<?> clazz;
        List<Transaction> transactions = new ArrayList<>();

        public TransactionBuilder<T> add(T object) {
            // Each call overwrites the class, so commit notifies observers of the class of the
            // last object added; with no add or remove it stays null.
            clazz = object.getClass();
            Transaction transaction = new Transaction<T>(Transaction.Type.INSERTED, System.nanoTime(), object);
            transactions.add(transaction);

            // Only one timeline gets the record, the biggest eligible one; if none of the object's
            // supertypes was registered, the record lives only in this batch.
            TreeMap<Long, Transaction> transactionMap = getEligibleTransactionMap(clazz);
            if (transactionMap != null) {
                transactionMap.put(transaction.timestamp, transaction);
            }
            return this;
        }

        public TransactionBuilder<T> remove(T object) {
            clazz = object.getClass();
            Transaction transaction = new Transaction<T>(Transaction.Type.REMOVED, System.nanoTime(), object);
            transactions.add(transaction);

            TreeMap<Long, Transaction> transactionMap = getEligibleTransactionMap(clazz);
            if (transactionMap != null) {
                transactionMap.put(transaction.timestamp, transaction);
            }
            return this;
        }

        public void commit() {
            // Looks up the exact class only, so observers of a supertype get these records only by
            // pulling.
            if (transactionListenerMap.containsKey(clazz)) {
                List<Observer> observers = transactionListenerMap.get(clazz);
                // Delivery also moves each listening observer's sync time past these stamps, so a
                // later pull does not return them again.
                for (Observer observer : observers) {
                    observer.onTransactionComplete(transactions);
                }
            }
        }
    }

    public Observer observerFor(Class<?> clazz) {
        return new Observer(clazz);
    }

    @Nullable
    private TreeMap<Long, Transaction> getEligibleTransactionMap(Class<?> clazz) {
        // Example: with Object holding 5 records and Number holding 2, an Integer picks the Object
        // timeline; on equal sizes the first one the HashMap yields wins.
        TreeMap<Long, Transaction> currentEligibleTransactionMap = null;

        for (Class<?> eachClass : typeToTransactionMap.keySet()) {
            if (eachClass.isAssignableFrom(clazz)) {
                TreeMap<Long, Transaction> map = typeToTransactionMap.get(eachClass);
                if (currentEligibleTransactionMap == null || map.size() > currentEligibleTransactionMap.size()) {
                    currentEligibleTransactionMap = map;
                }
            }
        }
        return currentEligibleTransactionMap;
    }

    @NonNull
    private List<Observer> getEligibleObservers(Class<?> clazz) {
        List<Observer> currentEligibleObservers = new ArrayList<>();

        // Collects observers of the class and of every registered supertype of it.
        for (Class<?> eachClass : transactionListenerMap.keySet()) {
            if (eachClass.isAssignableFrom(clazz)) {
                currentEligibleObservers.addAll(transactionListenerMap.get(eachClass));
            }
        }
        return currentEligibleObservers;
    }

    /**
     * Prunes only the timeline of the observer's exact class, dropping records older than the
     * least recently synced observer of that class, its supertypes or its subtypes. For example,
     * sync times 100 and 250 remove keys below 100.
     */
    private void removeStaleTransactions(Observer observer) {
        List<Observer> observers = getEligibleObservers(observer.clazz);
        for (Class<?> eachClass : transactionListenerMap.keySet()) {
            // Adds observers of registered subtypes, which the list built above does not hold.
            if (observer.clazz.isAssignableFrom(eachClass) && !eachClass.equals(observer.clazz)) {
                observers.addAll(transactionListenerMap.get(eachClass));
            }
        }
        TreeMap<Long, Transaction> transactionMap = typeToTransactionMap.get(observer.clazz);
        // Only a class passed to register has a timeline to prune.
        if (transactionMap == null) {
            return;
        }
        // Starts from the caller; since its sync time was just reset, any related observer that
        // synced earlier replaces it.
        Observer oldestObserver = observer;

        for (Observer o : observers) {
            if (o.lastSyncTime < oldestObserver.lastSyncTime) {
                oldestObserver = o;
            }
        }
        // Keys are gathered first because removing from the TreeMap while iterating its entry set
        // would throw ConcurrentModificationException.
        ArrayList<Long> keysToRemove = new ArrayList<>();
        for (Map.Entry<Long, Transaction> entry : transactionMap.entrySet()) {
            if (entry.getKey() < oldestObserver.lastSyncTime) {
                keysToRemove.add(entry.getKey());
            }
        }
        for (Long key : keysToRemove) {
            transactionMap.remove(key);
        }
    }

    public void register(Class<?> clazz) {
        // Calling again for the same class keeps the existing timeline and its records.
        if (!typeToTransactionMap.containsKey(clazz)) {
            typeToTransactionMap.put(clazz, new TreeMap<Long, Transaction>());
        }
    }
}
