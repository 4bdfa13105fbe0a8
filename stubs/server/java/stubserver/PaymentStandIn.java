// A stand-in for the app's backend, which can't be had: this part stands in for the payment
// gateway that the real backend would ask whether an order was paid.
package stubserver;

import java.util.HashSet;
import java.util.Set;

/** Knows which orders were paid. Every order is unpaid until markPaid is called for it. */
public final class PaymentStandIn {

    private final Set<String> paidOrders = new HashSet<>();

    /** Records that the order was paid; the only way an order becomes paid. */
    public synchronized void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    synchronized boolean isPaid(String orderId) {
        return paidOrders.contains(orderId);
    }
}
