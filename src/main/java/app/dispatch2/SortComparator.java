/*
 * Raw comparator whose kind picks one of five orderings over differently typed items. Kind 0 ranks
 * listeners by priority, kind 1 ranks holder objects by several fields, and kind 2 ranks int
 * arrays by their first element. Kind 3 ranks views by Z, and any other kind ranks byte arrays.
 * Each kind casts both arguments, so the items must match it.
 */
package app.dispatch2;

import android.view.View;

import compat.ViewSupport;

import java.util.Comparator;
import java.util.WeakHashMap;

public final class SortComparator implements Comparator {
    
    public final int kind;
    
    public SortComparator(int kind) {
        this.kind = kind;
    }
    
    @Override
    public int compare(Object p1, Object p2) {
        switch (kind) {
            case 0:
                // Ascending priority: 1 before 5.
                return ((ItemSelectListener) p1).priority - ((ItemSelectListener) p2).priority;
            case 1: {
                androidx.recyclerview.widget.I111Iiu4e28_2 i1 = (androidx.recyclerview.widget.I111Iiu4e28_2) p1, i2 = (androidx.recyclerview.widget.I111Iiu4e28_2) p2;
                // Items whose first field is non-null sort before those where it is null.
                if (i1.O88o8〇OOO == null != (i2.O88o8〇OOO == null)) {
                	return i1.O88o8〇OOO == null ? 1 : -1;
                }
                
                // Then items with the boolean set come first, then a larger third field, then a
                // smaller last field.
                if (i1.m3ccx != i2.m3ccx) {
                	return i1.m3ccx ? -1 : 1;
                }
                
                int z = i2.uwqtq2gukngrgq0 - i1.uwqtq2gukngrgq0;
                if (z != 0) {
                    return z;
                }
                
                z = i1.鵰熅檁 - i2.鵰熅檁;
                if (z != 0) {
                    return z;
                }
                
                return 0;
            }
            case 2:
                return ((int[]) p1)[0] - ((int[]) p2)[0];
            case 3: {
                View i1 = (View) p1, i2 = (View) p2;
                
                WeakHashMap viewMap = ViewSupport.viewMap;
                float z1 = i1.getZ();
                float z2 = i2.getZ();
                
                // Higher Z sorts first.
                return z1 > z2 ? -1 : (z1 < z2 ? 1 : 0);
            }
            default: {
                // Shorter arrays first; equal lengths compare element by element as signed bytes,
                // so {1, -1} sorts before {1, 2} (-1 - 2 = -3).
                byte[] a1 = (byte[]) p1, a2 = (byte[]) p2;
                if (a1.length != a2.length) {
                    return a1.length - a2.length;
                }
                
                for (int i = 0; i < a1.length; i++) {
                    byte z1 = a1[i], z2 = a2[i];
                    if (z1 != z2) {
                        return z1 - z2;
                    }
                }
                
                return 0;
            }
        }
    }
}
