package com.taldarel.lyfieview.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps listeners through weak references, so registering does not keep a screen or view alive.
 * Owners must hold their listener in a field. Listeners are notified on the calling thread.
 */
public class WeakListenerManager<T> {

    public interface Notifiable<T> {
        void notify(T listener);
    }

    private final List<WeakReference<T>> listeners = new ArrayList<>();

    public synchronized void addListener(T listener) {
        for (WeakReference<T> reference : listeners) {
            if (reference.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    public synchronized void removeListener(T listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            T current = listeners.get(i).get();
            // Collected listeners are dropped on the way.
            if (current == null || current == listener) {
                listeners.remove(i);
            }
        }
    }

    public void notifyListeners(Notifiable<T> notifiable) {
        // A snapshot, so a listener may add or remove listeners while being notified.
        List<T> current = new ArrayList<>();
        synchronized (this) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                T listener = listeners.get(i).get();
                if (listener == null) {
                    listeners.remove(i);
                } else {
                    current.add(0, listener);
                }
            }
        }
        for (T listener : current) {
            notifiable.notify(listener);
        }
    }
}
