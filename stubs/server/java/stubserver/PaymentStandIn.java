// A stand-in for the app's backend, which can't be had: this part stands in for the payment
// gateway that the real backend would ask whether an order was paid, and that notifies the
// backend when an order is paid.
package stubserver;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/** Knows which orders were paid. Every order is unpaid until markPaid is called for it. */
public final class PaymentStandIn {

    private final Set<String> paidOrders = new HashSet<>();
    private volatile Consumer<String> paidNotice = orderId -> { };

    /** Records that the order was paid, the only way an order becomes paid, and notifies the backend. */
    public void markPaid(String orderId) {
        synchronized (this) {
            paidOrders.add(orderId);
        }
        paidNotice.accept(orderId);
    }

    synchronized boolean isPaid(String orderId) {
        return paidOrders.contains(orderId);
    }

    /** Where the notice of a paid order goes. */
    void onPaid(Consumer<String> notice) {
        paidNotice = notice;
    }
}
