package app.callbacks;

/**
 * The callback object a default-mode LoginDialog keeps in its holder field; it only records the
 * dialog that owns it (nothing in the app calls into it).
 */
public final class OwnerCallback {
    public final Object owner;

    public OwnerCallback(Object owner) {
        this.owner = owner;
    }
}
