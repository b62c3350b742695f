/*
 * Adds nothing to the support library FileProvider; all file-sharing behaviour is inherited.
 */
package sellezo.com.sellezo;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
