/*
 * Order record of public fields; amount is an int, and status is a bare int with no meaning
 * defined here.
 */
package app.data;

/**
 * 订单记录。
 */
public final class OrderRecord {

    public String orderId;
    public String customer;
    public String product;
    public int quantity;
    public int status;
    public String address;
    public String trackingNo;
    public int amount;
    public String currency;
    public boolean paid;
    public String note;
    public String createdAt;
    /**
     * items is separate from quantity, and nothing here keeps them consistent.
     */
    public int items;
    public String shipping;
}
