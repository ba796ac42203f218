// Stand-in for Forge's eventbus EventBus: listeners in registration order, by event type.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** type null: a lambda whose parameter type is found by trying it. */
    private record Listener(Class<?> type, Consumer<Event> call, boolean receiveCanceled,
                            Map<Class<?>, Boolean> fits) {
        Listener(Class<?> type, Consumer<Event> call, boolean receiveCanceled) {
            this(type, call, receiveCanceled, new ConcurrentHashMap<>());
        }
    }

    private final List<Listener> listeners = new ArrayList<>();

    /** Host: forget every listener (a new game in the same JVM). */
    public synchronized void clear() {
        listeners.clear();
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> clazz = isClass ? (Class<?>) target : target.getClass();
        for (Method m : clazz.getDeclaredMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && !Modifier.isPublic(m.getModifiers())) {
                System.err.println("[EventBus] @SubscribeEvent method is not public and is ignored: " + m);
            }
        }
        for (Method m : clazz.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) {
                continue;
            }
            boolean isStatic = Modifier.isStatic(m.getModifiers());
            if (isStatic != isClass) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + (isClass
                        ? " must be static: register() was called with a class"
                        : " must not be static: register() was called with an object"));
            }
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event parameter");
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            // The annotation's priority is ignored in this stub, unlike Forge, which runs
            // higher-priority listeners first.
            add(new Listener(params[0], e -> invoke(m, receiver, e), sub.receiveCanceled()));
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge works out a lambda's event type from its signature when it is added; this stub
        // learns it per event class by calling the lambda and catching the failed cast in post.
        add(new Listener(null, (Consumer<Event>) consumer, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(eventType, (Consumer<Event>) consumer, false));
    }

    private synchronized void add(Listener l) {
        listeners.add(l);
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener l : snapshot) {
            if (event.isCanceled() && !l.receiveCanceled()) {
                continue;
            }
            if (l.type() != null) {
                if (l.type().isInstance(event)) {
                    l.call().accept(event);
                }
                continue;
            }
            Boolean fits = l.fits().get(event.getClass());
            if (fits == Boolean.FALSE) {
                continue;
            }
            try {
                l.call().accept(event);
                l.fits().put(event.getClass(), true);
            } catch (ClassCastException ex) {
                if (fits != null || !isParameterMismatch(ex, event)) {
                    throw ex;
                }
                l.fits().put(event.getClass(), false);
            }
        }
        return event.isCanceled();
    }

    /** The lambda's own cast of the event failed (and not something inside the listener). */
    private static boolean isParameterMismatch(ClassCastException ex, Event event) {
        if (ex.getMessage() == null && ex.getStackTrace().length == 0) {
            return true; // the JVM's preallocated fast-throw exception
        }
        String msg = String.valueOf(ex.getMessage());
        if (!msg.contains(event.getClass().getName())) {
            return false;
        }
        List<StackTraceElement> frames = new ArrayList<>();
        for (StackTraceElement el : ex.getStackTrace()) {
            if (!el.getClassName().contains("$$Lambda")) {
                frames.add(el);
            }
        }
        String bus = EventBus.class.getName();
        if (frames.isEmpty() || frames.get(0).getClassName().equals(bus)) {
            return true;
        }
        // an anonymous Consumer class: the cast is in its bridge accept(Object), called by the bus
        return frames.size() > 1 && frames.get(0).getMethodName().equals("accept")
                && frames.get(1).getClassName().equals(bus);
    }
}
