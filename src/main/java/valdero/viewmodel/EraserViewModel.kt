/*
 * Drives a multi-screen photo editing flow and saves the edited photo as a landscape. Screen
 * changes go out through screenListener, with moveForward mapping the current screen to the next
 * one. saveLandscape checks storage, then builds a LoadTaskGroup that either finds a free name
 * before adding a SaveLandscapeTask, or saves an existing landscape directly. The group's finish
 * handler clears saveTask, resets savingState and reports the outcome. The host sets the
 * callbacks, and onCleared drops them.
 */
package valdero.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import app.config.AppFeatures
import rs.lib.mp.ErrorReporter
import rs.lib.mp.RsBuild
import rs.lib.mp.event.Event
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.locale.Translations
import rs.lib.mp.task.LoadTaskGroup
import rs.lib.mp.task.TaskEvent
import yo.host.Host
import yo.lib.model.repository.Options
import yo.host.ui.landscape.LandscapeStorage
import yo.host.ui.landscape.view.state.ErrorMessage
import yo.valdero.core.PhotoData
import yo.valdero.core.SaveLandscapeTask
import rs.lib.mp.Logger

class EraserViewModel : ViewModel() {
    var photo: PhotoData? = null
    var screenListener: ((Screen) -> Unit)? = null

    var completeCallback: (() -> Unit)? = null
    var cancelCallback: (() -> Unit)? = null
    var errorCallback: ((ErrorMessage) -> Unit)? = null
    var saveResultCallback: ((Boolean) -> Unit)? = null

    /**
     * Non-null only while a save group is running; isSaving and the double-start guard in
     * saveLandscape depend on it.
     */
    private var saveTask: LoadTaskGroup? = null
    private var params = Bundle()

    val savingState = ObservableValue(false)

    // Once a free landscape name is found, saves the photo under that name
    private val landscapeNameListener: (Event?) -> Unit = { e ->
        val task = (e as TaskEvent).task as FindLandscapeNameTask
        Logger.debug(TAG, "onFindLandscapeNameFinish: name=" + task.name)
        val name = task.name
        if (name != null) {
            // The name task's counter is written to Options only after the save succeeds, so a
            // failed save leaves the stored value unchanged.
            val time = task.counter
            val saveGroup = saveTask ?: error("Required value was null.")
            val photo = photo ?: error("Required value was null.")
            photo.landscapeInfo.getManifest().setName(name)
            val saver = SaveLandscapeTask(photo, name)
            // params comes from onViewCreated; if that was never called, the empty default Bundle
            // yields false.
            val removeBackground = params.getBoolean("param_remove_source", false)
            saver.setRemoveSource(removeBackground)
            saver.onFinishSignal.add {
                if (saver.isSuccess) {
                    Options.putLong("savedAuthorLandscapeCounter", time)
                }
            }
            // The save is added to the already-running group in "successive" mode rather than
            // started on its own.
            saveGroup.add(saver, false, "successive")
        }
    }

    override fun onCleared() {
        screenListener = null
        completeCallback = null
        cancelCallback = null
        errorCallback = null
        saveResultCallback = null
        savingState.dispose()
    }

    fun isSaving() = saveTask != null

    /**
     * Always returns true, so the back press counts as handled, and it finishes through
     * completeCallback rather than cancelCallback.
     */
    fun onBackPressed(): Boolean {
        completeCallback?.invoke()
        return true
    }

    fun moveForward(screen: Screen) {
        Logger.info(TAG, "onForwardClick: $screen")
        moveToNextScreen(screen)
    }

    fun onDone() {
        completeCallback?.invoke()
    }

    fun onCancel() {
        cancelCallback?.invoke()
    }

    fun onAccept() {
        completeCallback?.invoke()
    }

    fun onSaveInstanceState(outState: Bundle, requiresBackup: Boolean) {
        Logger.debug("EraserViewModel", "onSaveInstanceState: requiresBackup=%b", requiresBackup)
        if (requiresBackup) {
            photo?.requiresBackup = true
        }
        // photo may still be null here. EXTRA_IS_SAVING records whether a save group was in
        // flight.
        outState.putParcelable(EXTRA_PHOTO_DATA, photo)
        outState.putBoolean(EXTRA_IS_SAVING, isSaving())
    }

    fun showStartScreen() {
        // The outline editor flag picks the first screen: OUTLINE when enabled, HORIZON_LEVEL
        // otherwise.
        val screen = if (RsBuild.isOutlineEditorEnabled) Screen.OUTLINE else Screen.HORIZON_LEVEL
        screenListener?.invoke(screen)
    }

    fun openCropScreen() {
        screenListener?.invoke(Screen.CROP)
    }

    fun openRotateScreen() {
        screenListener?.invoke(Screen.ROTATE)
    }

    fun onViewCreated(params: Bundle) {
        this.params = params
    }

    /**
     * Does not stop the running task; it only releases the photo and clears saveTask once the
     * group finishes. With no save running, nothing happens.
     */
    fun cancelSave() {
        saveTask?.onFinishSignal?.add {
            photo?.release()
            saveTask = null
        }
    }

    fun saveLandscape() {
        Logger.info(TAG, "saveLandscape")
        // A second call while a group is running throws IllegalStateException.
        if (saveTask != null) error("Save task already running")

        // checkStorage has already sent the error through errorCallback, so this path only reports
        // a false result.
        if (!checkStorage()) {
            saveResultCallback?.invoke(false)
            return
        }

        val photo = photo ?: error("Required value was null.")
        savingState.setValue(true)
        val saveGroup = LoadTaskGroup()

        if (photo.isNewLandscape()) {
            val findLandscapeNameTask = FindLandscapeNameTask()
            findLandscapeNameTask.onFinishSignal.add(landscapeNameListener)
            saveGroup.add(findLandscapeNameTask, false, "successive")
        } else {
            saveGroup.add(SaveLandscapeTask(photo, null))
        }

        // Set before start so that isSaving is true for the whole run.
        this.saveTask = saveGroup
        saveGroup.onFinishSignal.add {
            Logger.debug(TAG, "saveLandscape: success=${saveGroup.isSuccess}")
            saveTask = null
            savingState.setValue(false)

            if (!saveGroup.isSuccess) {
                errorCallback?.invoke(ErrorMessage(Translations.get("Error"), true))
            }
            saveResultCallback?.invoke(saveGroup.isSuccess)
        }
        saveGroup.start()
    }

    /**
     * Fails only when file storage is enabled and the MY folder cannot be found. The storage URI
     * (empty if none is stored) and availability go to ErrorReporter, and non-debug builds also
     * report an exception.
     */
    private fun checkStorage(): Boolean {
        if (AppFeatures.allowFileStorage) {
            val landscape = Host.geti().model.landscapeStorage
            if (landscape.findFolder(LandscapeStorage.Folder.MY) == null) {
                val storage = Options.getUri("storageYoWindowFolder")?.toString() ?: ""
                ErrorReporter.putString("storage", storage)
                ErrorReporter.setBoolean("storageAvailable", landscape.isStorageAvailable())
                val message = Translations.get("Error") +
                        ", storageAvailable=" + landscape.isStorageAvailable() +
                        ", storage=" + storage
                if (!RsBuild.isDebug) {
                    ErrorReporter.report(RuntimeException(message))
                }
                errorCallback?.invoke(ErrorMessage(message, true))
                return false
            }
        }
        return true
    }

    private fun moveToNextScreen(current: Screen) {
        // Example: ROTATE leads to ERASER_CHOICE, then SKY_EDITOR, HORIZON_LEVEL and CROP. OUTLINE
        // joins the chain at HORIZON_LEVEL, while CROP has no successor and throws.
        val nextScreen = when (current) {
            Screen.ROTATE -> Screen.ERASER_CHOICE
            Screen.ERASER_CHOICE -> Screen.SKY_EDITOR
            Screen.SKY_EDITOR -> Screen.HORIZON_LEVEL
            Screen.HORIZON_LEVEL -> Screen.CROP
            Screen.OUTLINE -> Screen.HORIZON_LEVEL
            else -> throw IllegalArgumentException("No next screen for $current")
        }
        screenListener?.invoke(nextScreen)
    }

    companion object {
        const val EXTRA_PHOTO_DATA = "extra_photo_data"
        const val EXTRA_IS_SAVING = "extra_is_saving"

        private const val TAG = "EraserViewModel"
    }
}
