/*
 * Reports whether a list is non-null and holds at least one element; null and empty both give
 * false.
 */
package cn.net.eldatia.zjt.units.user_address.utils;

import java.util.List;

public class Lists {

    public static boolean isNotEmpty(List list) {
        boolean notEmpty = false;

        if (list != null) {
            int size = list.size();
            if (size > 0) {
                notEmpty = true;
            }
        }

        return notEmpty;
    }

}
