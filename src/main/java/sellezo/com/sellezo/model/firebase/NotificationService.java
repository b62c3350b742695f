package sellezo.com.sellezo.model.firebase;

import java.io.Serializable;

/**
 * A request carried by a push's "service_info"; its "type" (TOSGO or TOSEAT) picks the subclass.
 */
public class NotificationService implements Serializable {
    private String type;

    public String getType() {
        return type;
    }
}
