// Stand-in for the online payment providers (Alipay, WeChat Pay, UnionPay), billing services that
// can't be had here: every payment comes back unpaid, unless a test's own call to setPaid says otherwise.
package com.payment;

public class PaymentService {
    private static boolean paid;

    /** For tests only: whether the provider pays what it is asked to. */
    public static void setPaid(boolean paid) {
        PaymentService.paid = paid;
    }

    /** Asks the provider (1 WeChat, 2 Alipay, 3 UnionPay) to pay the order; true when it was paid. */
    public static boolean pay(int provider, String orderNo, String amount) {
        return paid;
    }
}
