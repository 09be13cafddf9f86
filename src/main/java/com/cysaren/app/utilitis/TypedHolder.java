/*
 * Pairs an int type with a path. Type 1 leaves the path null and every other type starts with an
 * empty path. finalize defers to Object.finalize for every type.
 */
package com.cysaren.app.utilitis;

public final class TypedHolder {
    public final int type;
    public String path;

    @Override
    public void finalize() throws Throwable {
        switch (this.type) {
            case 0:
                super.finalize();
                return;
            default:
                super.finalize();
                return;
        }
    }

    public TypedHolder(int i) {
        this.type = i;
        switch (i) {
            case 1:
                return;
            default:
                this.path = "";
                return;
        }
    }
}
