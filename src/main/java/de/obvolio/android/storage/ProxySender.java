package de.obvolio.android.storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Helper class to send elements or lists of elements back to our remote storage server.
 */
class ProxySender<T> {
    private static final int MAX_RECORDS_IN_BATCH = 100;
    private final StorageService.SenderCallback<T> deferredSender;
    private List<T> bufferedItems;
    private int bufferedItemsCounter, sentItemsCounter;

    public ProxySender(StorageService.SenderCallback<T> deferredSender) {
        this.deferredSender = deferredSender;
        this.bufferedItems = new ArrayList<>();
        this.bufferedItemsCounter = 0;
        this.sentItemsCounter = 0;
    }

    /**
     * Buffers the item for deferred sending. Once the batch is full, the buffered
     * items are sent first.
     *
     * @param item which we want to send at some point in time before termination.
     * @return indication of success
     */
    public boolean sendItem(T item) throws IOException {
        // A full batch is only sent when item 101 arrives, so up to 100 items stay buffered until
        // then or until flush.
        if (bufferedItemsCounter >= MAX_RECORDS_IN_BATCH) {
            if (sendItems(bufferedItems)) {
                Timber.i("pushed %d new or updated storages to remote data store", bufferedItems.size());
                sentItemsCounter += bufferedItems.size();
                bufferedItems.clear();
                bufferedItems.add(item);
                // The counter restarts at 1, not 0, because the new item is already in the buffer.
                bufferedItemsCounter = 1;
                return true;
            } else {
                Timber.e("failed to push %d storage to remote data store", bufferedItems.size());
                // On failure the buffer is kept but the new item is not added. The caller must
                // resend it, or it is lost.
                return false;
            }
        } else {
            bufferedItems.add(item);
            bufferedItemsCounter++;
            return true;
        }
    }

    /**
     * Sends the given list of items immediately instead of buffering them.
     *
     * @param items which will be sent immediately.
     * @return indication of success
     */
    public boolean sendItems(List<T> items) {
        try {
            if (deferredSender.sendItems(items)) {
                Timber.i("sent %d items", items.size());
                return true;
            } else {
                Timber.e("failed to send %d items", items.size());
                return false;
            }
        } catch (IOException e) {
            Timber.e(e, "failed to send %d items", items.size());
            return false;
        }
    }

    int getSentItemsCounter() {
        return sentItemsCounter;
    }

    int getBufferedItemsCounter() {
        return bufferedItemsCounter;
    }

    /**
     * Must run before termination so the final partial batch is sent. On failure the items stay
     * buffered for another flush.
     */
    public void flush() {
        if (bufferedItemsCounter > 0) {
            if (sendItems(bufferedItems)) {
                sentItemsCounter += bufferedItems.size();
                bufferedItems.clear();
                bufferedItemsCounter = 0;
            }
        }
    }


}
