/*
 * Exposes a single custom permission name as a nested string constant.
 */
package cn.edu.brarador.cqutprint;

public final class Manifest {

    public static final class permission{
        public static final String
                JPUSH_MESSAGE = "cn.edu.brarador.cqutprint.permission.JPUSH_MESSAGE";
    }
}
