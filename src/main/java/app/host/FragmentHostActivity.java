/*
 * Hosts a single fragment of type F and holds back subclass setup until the activity's
 * AsyncResources report ready. onCreate either runs the ready task at once or queues it with
 * whenReady. That task marks the host ready, stops at a dialog if CompatGuard reports a missing
 * resource, and otherwise calls doCreate and then puts a fragment into the container if it is
 * empty. Back presses go first to a FragmentBackHandler in the container, then to default
 * handling. The hostReady and destroyed flags decide whether delayed setup runs and whether the
 * destroy hooks fire.
 */
package app.host;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.BoolResources;
import app.core.StoreConfig;

import shared.base.CompatGuard;
import kit.core.CloudTiming;

import rs.lib.mp.AsyncResources;
import rs.lib.mp.DebugFlags;
import rs.lib.mp.ErrorLog;
import rs.lib.mp.RunnableTask;
import rs.lib.mp.locale.Translations;

public abstract class FragmentHostActivity<F extends Fragment> extends FragmentActivity implements HostCallbacks {

    /**
     * Static switch shared by every subclass; when true, onStart, onResume, onPause, onStop and
     * onDestroy each log their call, and it starts as false.
     */
    public static boolean debugLogging;

    static {
        // Runs once when the class loads, before any activity instance exists, so vector drawables
        // from resources are available to every subclass.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        debugLogging = false;
    }

    /**
     * With the default true value, onHostReady sets a light navigation bar on SDK Q and above,
     * unless the darkNavigationBar resource is true.
     */
    protected boolean immersive = true;

    /**
     * Kept from onCreate because doCreate and doCreateFragment may run later, once resources are
     * ready; showFragment sets it to null after use.
     */
    private Bundle savedState;
    private AsyncResources asyncResources;
    private F fragment;
    /**
     * The value -1 means there is no container, so no fragment is looked up, restored or created,
     * and back presses skip the fragment handler.
     */
    private int fragmentContainerId = -1;

    /**
     * Set only by the ready task; onDestroy calls doDestroy and doPostDestroy only when it is
     * true, so those hooks never run for a host whose setup never started.
     */
    private boolean hostReady;
    /**
     * Set by the first onDestroy; it makes a ready callback that arrives later do nothing.
     */
    private boolean destroyed;

    public FragmentHostActivity(AsyncResources asyncResources) {
        this.asyncResources = asyncResources;
    }

    public FragmentHostActivity(AsyncResources asyncResources, int fragmentContainerId) {
        this(asyncResources);
        this.fragmentContainerId = fragmentContainerId;
    }

    @Override
    public AsyncResources getAsyncResources() {
        return asyncResources;
    }

    public boolean isReady() {
        // A host without AsyncResources counts as ready.
        return asyncResources == null || asyncResources.isReady();
    }

    @Override
    public void onBackPressed() {
        // Before the resources are ready the container may be empty or hold a fragment that is
        // about to be removed, so the fragment is not asked.
        if (!isReady()) {
            doBackPressed();
            return;
        }

        FragmentBackHandler fragmentBackHandler = null;
        if (fragmentContainerId != -1 && getSupportFragmentManager().findFragmentById(fragmentContainerId) instanceof FragmentBackHandler) {
            fragmentBackHandler = (FragmentBackHandler) getSupportFragmentManager().findFragmentById(fragmentContainerId);
        }
        // A true result from the fragment means it consumed the press, and the activity does
        // nothing more.
        if (fragmentBackHandler != null && fragmentBackHandler.doBackPressed()) {
            return;
        }

        doBackPressed();
    }

    protected void doBackPressed() {
        onBackPressedWithFix();
    }

    // On Android 10 the task root with an empty back stack finishes itself instead of the default back handling
    private void onBackPressedWithFix() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && isTaskRoot() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finishAfterTransition();
        } else {
            super.onBackPressed();
        }
    }

    protected void doBeforeCreate(Bundle savedInstanceState) {
    }

    protected abstract void doCreate(Bundle savedInstanceState);

    protected abstract F doCreateFragment(Bundle savedInstanceState);

    /**
     * Final, so subclasses hook in through doBeforeCreate, doCreate and doCreateFragment;
     * doBeforeCreate runs after super.onCreate and sees the same bundle.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doBeforeCreate(savedInstanceState);
        savedState = savedInstanceState;

        CloudTiming.log(this.getClass().getSimpleName() + ".onCreate()");

        // This local value shadows the field; the field becomes true only inside onHostReadyTask.
        boolean hostReady = (asyncResources == null || asyncResources.isReady());

        Fragment existingFragment = null;
        if (fragmentContainerId != -1) {
            existingFragment = getSupportFragmentManager().findFragmentById(fragmentContainerId);
        }
        // A fragment that does not implement FragmentBackHandler may always be restored.
        boolean canRestore = !(existingFragment instanceof FragmentBackHandler) || ((FragmentBackHandler) existingFragment).canRestore();

        // The removal commits at once, so the container lookup in onHostReady finds it empty and
        // creates a new fragment. For example, if the resources are not ready, a fragment restored
        // by the system is dropped rather than shown.
        if (existingFragment != null && (!hostReady || !canRestore)) {
            CloudTiming.log(this.getClass().getSimpleName() + ".onCreate(): removing current fragment");
            getSupportFragmentManager().beginTransaction().remove(existingFragment).commitNowAllowingStateLoss();
        }

        if (hostReady && existingFragment != null) {
            //noinspection unchecked
            fragment = (F) existingFragment;
        }

        // The destroyed check covers whenReady firing after the activity has already been
        // destroyed.
        RunnableTask onHostReadyTask = () -> {
            if (destroyed) {
                return;
            }
            this.hostReady = true;
            onHostReady();
        };
        if (hostReady) {
            onHostReadyTask.run();
        } else {
            asyncResources.whenReady(onHostReadyTask);
        }
    }

    private void onHostReady() {
        CloudTiming.log(this.getClass().getSimpleName() + ".onHostReady(): " +
                "" + destroyed + "");
        if (destroyed) {
            return;
        }
        // When CompatGuard reports a missing resource, doCreate and fragment creation are skipped
        // and only the dialog is shown.
        if (CompatGuard.missingResource != null) {
            openResourceNotFoundDialog();
            return;
        }
        doCreate(savedState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && immersive && !getResources().getBoolean(BoolResources.darkNavigationBar)) {
            // light navigation bar unless the resources turn it off
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // doCreate may have called finish; in that case no fragment is added. The container is
        // read again here, so a kept restored fragment replaces whatever onCreate stored.
        if (fragmentContainerId != -1 && !isFinishing()) {
            //noinspection unchecked
            fragment = (F) getSupportFragmentManager().findFragmentById(fragmentContainerId);
            if (fragment == null) {
                showFragment();
            }
        }
    }

    private void openResourceNotFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title shows the missing resource name after a fixed prefix, and the message lines go
        // through Translations.
        String title = ":( " + CompatGuard.missingResource;
        builder.setMessage(Translations.get("This version of the app is not compatible with your device.") + " " + Translations.get("Please, install YoWindow from Google Play."));
        builder.setTitle(title);

        // Opens the store URL from StoreConfig in a new task and finishes this activity; the
        // dismiss listener below also finishes it whenever the dialog closes.
        builder.setPositiveButton(Translations.get("Open Google Play"), (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(StoreConfig.get().storeUrl));
            this.startActivity(intent);
            finish();
        });

        // An error report is sent each time the dialog is built, even if the user never taps the
        // button.
        ErrorLog.report(new RuntimeException("Resource NOT found dialog shown"));

        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }

    /**
     * Called only when the container is empty. A null result from doCreateFragment adds nothing,
     * and savedState is still cleared. commit is not immediate, so the fragment attaches later.
     */
    private void showFragment() {
        F fragment = doCreateFragment(savedState);
        this.fragment = fragment;
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, fragment).commit();
        }
        savedState = null;
    }

    protected void doDestroy() {
    }

    protected void doPostDestroy() {
    }

    /**
     * Final, so the order is fixed: doDestroy runs before super.onDestroy and doPostDestroy after
     * it, and both run only if the host became ready.
     */
    @Override
    protected final void onDestroy() {
        if (debugLogging) {
            CloudTiming.log(this.getClass().getSimpleName() + ".onDestroy()");
        }
        // A second call throws when DebugFlags is enabled and is otherwise ignored.
        if (destroyed) {
            if (DebugFlags.enabled) {
                throw new RuntimeException("Already destroyed");
            }
            return;
        }
        destroyed = true;
        if (hostReady) {
            doDestroy();
        }
        super.onDestroy();
        if (hostReady) {
            doPostDestroy();
        }
        fragment = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (debugLogging) {
            CloudTiming.log(this.getClass().getSimpleName() + ".onResume()");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (debugLogging) {
            CloudTiming.log(this.getClass().getSimpleName() + ".onStart()");
        }
    }

    @Override
    protected void onPause() {
        if (debugLogging) {
            CloudTiming.log(this.getClass().getSimpleName() + ".onPause()");
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (debugLogging) {
            CloudTiming.log(this.getClass().getSimpleName() + ".onStop()");
        }
        super.onStop();
    }

    @Override
    public void finish() {
        // Unlike the lifecycle logs above, this log does not depend on debugLogging.
        CloudTiming.log(this.getClass().getSimpleName() + ".finish()");
        super.finish();
    }
}
