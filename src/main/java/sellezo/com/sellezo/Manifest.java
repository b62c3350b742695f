/*
 * Exposes one permission name, CALL_PRIVILEGED, as a string constant.
 */
package sellezo.com.sellezo;

public final class Manifest {
    public static final class permission {
        public static final String CALL_PRIVILEGED = "android.permission.CALL_PRIVILEGED";
        
    }
}
