/*
 * Part of the stand-in for the app's REST server (see StubServer): the pay channels behind it
 * (WeChat Pay, Alipay), a billing service that cannot be had here. The server opens each recharge
 * order with the channel (its prepay) and asks the channel whether the order has been paid (its
 * trade query) before it credits anything; an order the channel does not confirm stays unpaid.
 *
 * The channel the server runs with, UNPAID, never confirms a payment: no recharge is ever credited.
 * Only code among the tests hands the server another channel (StubServer.setPayChannel).
 */
package stubserver;

public interface PayChannel {

    /** The channel learns of an order: its number, "weixinpay" or "alipay", and the price in RMB. */
    void open(String orderNo, String payChannel, int amountRmb);

    /** The channel's trade query: true once the payer has paid this order. */
    boolean paid(String orderNo);

    /** No payment can be made here: every order stays unpaid. */
    PayChannel UNPAID = new PayChannel() {
        @Override
        public void open(String orderNo, String payChannel, int amountRmb) {
        }

        @Override
        public boolean paid(String orderNo) {
            return false;
        }
    };
}
