/*
 * Plain mutable holder of payment and login fields, with no logic or validation.
 */
package app.dialog;

public final class PayConfig {
    public String authResult;
    public String openId;
    public String title;
    public String token;
    public boolean enabled;
    public int count;
    public int type;
    public int progressValue;
    public String name;
    public String bindDevice;
}
