/*
 * Keeps ResourceDecoder registrations grouped into named buckets and answers lookups in bucket
 * priority order. add files an entry under its bucket, which joins the end of the order on first
 * use. getDecoders and getResourceClasses walk the buckets in that order, and the entries of each
 * bucket in insertion order, filtering by type compatibility. setBucketOrder reorders the buckets
 * without dropping any. All public methods are synchronized on the instance, so the order list and
 * the entry map always change together.
 */
package app.decode;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataRegistry {
    /**
     * Lookup priority; setBucketOrder can place names here that have no entry list yet, which is
     * why lookups skip buckets whose list is null.
     */
    private final List<String> bucketOrder =
            new ArrayList<>();

    private final Map<String, List<Entry<?, ?>>> entries =
            new HashMap<>();

    /**
     * A bucket seen here for the first time goes to the end of the order, so later registrations
     * rank lower unless setBucketOrder already placed the name.
     */
    private synchronized List<Entry<?, ?>> getOrCreateEntries(String bucket) {
        if (!bucketOrder.contains(bucket)) {
            bucketOrder.add(bucket);
        }
        List<Entry<?, ?>> entries = this.entries.get(bucket);
        if (entries == null) {
            entries = new ArrayList<>();
            this.entries.put(bucket, entries);
        }
        return entries;
    }

    public synchronized <T, R> void add(
            String bucket,
            ResourceDecoder<T, R> encoder,
            Class<T> dataClass,
            Class<R> resourceClass) {
        getOrCreateEntries(bucket).add(new Entry<>(dataClass, resourceClass, encoder));
    }

    // Order matters.
    public synchronized <T, R> List<ResourceDecoder<T, R>> getDecoders(
            Class<T> dataClass, Class<R> resourceClass) {
        List<ResourceDecoder<T, R>> decoders = new ArrayList<>();
        for (String bucket : bucketOrder) {
            List<Entry<?, ?>> entries = this.entries.get(bucket);
            if (entries == null) {
                continue;
            }
            for (Entry<?, ?> entry : entries) {
                if (entry.matchesTypes(dataClass, resourceClass)) {
                    @SuppressWarnings("unchecked")
                    Entry<T, R> typedEntry = (Entry<T, R>) entry;
                    decoders.add(typedEntry.encoder);
                }
            }
        }
        return decoders;
    }

    public synchronized <T, R> List<Class<R>> getResourceClasses(
            Class<T> dataClass, Class<R> resourceClass) {
        List<Class<R>> result = new ArrayList<>();
        for (String bucket : bucketOrder) {
            List<Entry<?, ?>> entries = this.entries.get(bucket);
            if (entries == null) {
                continue;
            }
            for (Entry<?, ?> entry : entries) {
                if (entry.matchesTypes(dataClass, resourceClass)
                        && !result.contains(entry.resourceClass)) {
                    // A resource class already collected from an earlier bucket or entry is not
                    // added again, so each class keeps its first-seen position.
                    result.add((Class<R>) entry.resourceClass);
                }
            }
        }
        return result;
    }

    /**
     * Named buckets go first in the given order, and previous buckets not named keep their old
     * relative order; for example, [a, b, c] with [c, x] becomes [c, x, a, b]. Entries are
     * untouched.
     */
    public synchronized void setBucketOrder(List<String> newOrder) {
        List<String> previousOrder = new ArrayList<>(bucketOrder);
        bucketOrder.clear();
        for (String s : newOrder) {
            bucketOrder.add(s);
        }
        for (String item : previousOrder) {
            if (!newOrder.contains(item)) {
                bucketOrder.add(item);
            }
        }
    }

    private static class Entry<T, R> {
        private final Class<T> dataClass;

        final Class<R> resourceClass;

        final ResourceDecoder<T, R> encoder;

        public Entry(
                Class<T> dataClass, Class<R> resourceClass, ResourceDecoder<T, R> encoder) {
            this.dataClass = dataClass;
            this.resourceClass = resourceClass;
            this.encoder = encoder;
        }

        /**
         * The registered data class must accept the requested one, while the registered resource
         * class must fit within the requested one, so variance runs in opposite directions.
         */
        public boolean matchesTypes(Class<?> dataClass, Class<?> resourceClass) {
            return this.dataClass.isAssignableFrom(dataClass)
                    && resourceClass.isAssignableFrom(this.resourceClass);
        }
    }
}
