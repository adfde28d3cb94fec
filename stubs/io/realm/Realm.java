/*
 * Stand-in for Realm (the served Realm runs only on Android's native libraries): an in-memory
 * object store with just the members this app calls. Each Realm.init starts an empty store, as a
 * new process does. Writes must happen inside a transaction.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Realm {

    private static Realm defaultInstance;
    final List<RealmObject> objects = new ArrayList<>();
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    public static synchronized void init(Context context) {
        defaultInstance = new Realm();
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public synchronized <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            objects.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    public synchronized void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("A transaction is already in progress");
        }
        inTransaction = true;
    }

    public synchronized void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    /**
     * Runs the transaction, then delivers onSuccess on the caller's looper. A transaction that
     * throws is abandoned: onSuccess is not called and, as no error callback is taken, the error
     * is thrown on the caller's looper.
     */
    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (final RuntimeException e) {
            new Handler(Looper.myLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("Async transaction failed", e);
                }
            });
            return;
        } finally {
            inTransaction = false;
        }
        if (onSuccess != null) {
            new Handler(Looper.myLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onSuccess.onSuccess();
                }
            });
        }
    }

    synchronized void remove(RealmObject object) {
        checkInTransaction();
        objects.remove(object);
    }

    synchronized List<RealmObject> snapshot() {
        return new ArrayList<>(objects);
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }
}
