/*
 * One balance as public fields with no checks; the string fields start null.
 */
package app.data;

/**
 * 账户余额信息。
 */
public final class BalanceRecord {

    public double amount;
    public double rate;
    public String currency;
    public String account;
    public int precision;
    public boolean settled;
    public String memo;
}
