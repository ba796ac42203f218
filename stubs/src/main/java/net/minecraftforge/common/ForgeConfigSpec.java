// Stand-in for Forge's ForgeConfigSpec: a built config spec whose values hold defaults and load from TOML.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    /**
     * Host: reset every value to its default, then take each valid value from the config (null: none).
     * Missing keys, values of the wrong type and values out of range keep the default.
     */
    public void load(UnmodifiableConfig config) {
        for (ConfigValue<?> v : values) {
            v.reset();
            Object raw = config == null ? null : config.get(v.getPath());
            if (raw != null && !v.accept(raw)) {
                // An invalid value is only reported and replaced in memory in this stub, whereas
                // Forge corrects the config and saves the file.
                System.err.println("[config] " + String.join(".", v.getPath()) + " = " + raw
                        + " is invalid; using the default " + v.getDefault());
            }
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without push()");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        /**
         * The comment is discarded in this stub; Forge's builder attaches it to the next value so
         * it appears in the TOML file.
         */
        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(path(path), () -> defaultValue, type::isInstance));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                                                            Predicate<Object> elementValidator) {
            return defineList(path, () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier,
                                                            Predicate<Object> elementValidator) {
            // A list with any invalid element falls back wholly to the default in this stub, while
            // Forge drops just the bad elements and keeps the rest.
            Predicate<Object> valid = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(path(path), defaultSupplier, valid) {
                @Override
                @SuppressWarnings("unchecked")
                protected List<? extends T> convert(Object raw) {
                    return new ArrayList<>((List<T>) raw);
                }
            });
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("build() with unpopped sections: " + currentPath);
            }
            return new ForgeConfigSpec(values);
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(Arrays.asList(name.split("\\.")));
            return p;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> valid;
        private T value;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> valid) {
            this.path = Collections.unmodifiableList(path);
            this.defaultSupplier = defaultSupplier;
            this.valid = valid;
            this.value = defaultSupplier.get();
        }

        @Override
        public T get() {
            return value;
        }

        /**
         * Only the in-memory value changes in this stub; Forge's set also writes the value into
         * the loaded config.
         */
        public void set(T value) {
            this.value = value;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        /** Host: back to the default. */
        public void reset() {
            value = defaultSupplier.get();
        }

        /** Host: take a raw config value when it is valid; false (value unchanged) otherwise. */
        public boolean accept(Object raw) {
            if (raw == null || !valid.test(raw)) {
                return false;
            }
            value = convert(raw);
            return true;
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, () -> defaultValue, o -> o instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, () -> defaultValue, o -> (o instanceof Integer || o instanceof Long
                    || o instanceof Short || o instanceof Byte)
                    && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max);
        }

        @Override
        protected Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, () -> defaultValue, o -> o instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        protected Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
