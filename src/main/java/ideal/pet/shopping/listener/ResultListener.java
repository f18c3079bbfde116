/*
 * Callback contract that delivers a result either as a string or as a Bundle.
 */
package ideal.pet.shopping.listener;

import android.os.Bundle;

public interface ResultListener {
    void onStringReady(String s);

    void onBundleReady(Bundle bundle);
}
