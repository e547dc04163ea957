/*
 * Declares a single method that builds a Resource from an Android Context.
 */
package app.factory;

import android.content.Context;

public interface ResourceFactory {
    Resource create(Context context);
}
