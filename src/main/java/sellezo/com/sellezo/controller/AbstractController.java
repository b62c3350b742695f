/*
 * Base state shared by controllers: the service proxies subclasses rebuild per request, the
 * listener results are reported to, and phone and password fields.
 */
package sellezo.com.sellezo.controller;

import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.UserAPI;
import sellezo.com.sellezo.callback.APIResponseCallback;

public abstract class AbstractController {

    protected UserAPI userAPI;
    protected ServiceAPI serviceAPI;
    protected APIResponseCallback callback;
    protected String userPhone;
    protected String userPassword;



    public AbstractController() {
    }

    public AbstractController(APIResponseCallback cb) {
        callback = cb;
    }


}
